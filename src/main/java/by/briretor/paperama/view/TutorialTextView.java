/*
 * Shows tutorial hint text over an arrow image in one of two layouts, chosen by setTutorialMode.
 * In level one the text runs along the upper half of an ellipse rotated 47 degrees; in level two
 * two lines are drawn left-aligned near the bottom. The view stays square and never consumes
 * touches. While it is attached to a window it listens on the local broadcast manager for
 * PaperView.FIRST_FOLD_ACTION, and such a broadcast fades the view out over half a second and then
 * leaves it invisible.
 */
package by.briretor.paperama.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import by.briretor.paperama.anim.AnimationAdapter;
import by.briretor.paperama.font.FontManager;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

public class TutorialTextView extends TutorialView {

    private static final String TAG = TutorialTextView.class.getSimpleName();

    private TutorialMode mode;

    private static final int ANIMATION_DURATION = 500;

    private Paint textPaint = new Paint();

    private Path pathLevel1 = new Path();

    private RectF rectLevel1 = new RectF();

    private String text;

    /**
     * The second line, set and drawn only in LEVEL_TWO.
     */
    private String textSecondory;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TutorialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs before the paint setup below, but the later calls touch only the typeface,
        // anti-aliasing, colour and shadow, so the alignment and size this call sets are kept.
        setTutorialMode(TutorialMode.LEVEL_ONE);
        // will be hardware accelerated starting HONEYCOMB, so force a software layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        textPaint.setTypeface(FontManager.getTypeface(FontManager.Font.COMICS, getContext()));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // black shadow with radius 5 and no offset
        textPaint.setShadowLayer(5f, 0, 0, Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(PaperView.FIRST_FOLD_ACTION);
        // The receiver is registered on attach and removed in onDetachedFromWindow, so broadcasts
        // reach the view only while it is in a window; both calls use the application context to
        // get the manager.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(receiver);
    }

    private void hide() {
        // Once the fade has ended and set INVISIBLE, further broadcasts do nothing.
        if (getVisibility() == View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(ANIMATION_DURATION);
            // This holds the faded alpha until the end listener sets INVISIBLE and clears the
            // animation; without it, the view would show at full opacity again when the animation
            // ends.
            anim.setFillAfter(true);
            anim.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.INVISIBLE);
                    clearAnimation();
                }
            });
            startAnimation(anim);
            Log.d(TAG, "tutorial fade out animation started");
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hide();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // keep the view square
        int minDimen = Math.min(getMeasuredHeight(), getMeasuredWidth());
        // For example, a measured size of 800x600 becomes 600x600.
        setMeasuredDimension(minDimen, minDimen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are never consumed, so they fall through to whatever lies beneath.
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rectLevel1.left = 0;
        rectLevel1.right = w;
        // The arc's ellipse spans the full width and the middle 30% of the height: in a 600-high
        // view, top is 210 and bottom is 390.
        rectLevel1.top = 0.35f * h;
        rectLevel1.bottom = 0.65f * h;

        pathLevel1.reset();
        // The arc starts at -180 degrees (the left end) and sweeps 180 degrees clockwise through
        // the top, so the text reads left to right along the upper half.
        pathLevel1.addArc(rectLevel1, -180f, 180f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode != null) {
            switch (mode) {
            case LEVEL_ONE:
                canvas.save();
                // The rotation is about the centre rather than the origin: move the centre to the
                // origin, rotate 47 degrees clockwise, then move back; restore later undoes this.
                canvas.translate(getWidth() / 2, getHeight() / 2);
                canvas.rotate(47f);
                canvas.translate(-getWidth() / 2, -getHeight() / 2);
                // Centre alignment with zero offsets places the text centrally along the arc.
                canvas.drawTextOnPath(text, pathLevel1, 0, 0, textPaint);
                canvas.restore();
                break;
            case LEVEL_TWO:
                // Positions scale with the view: in a 600 square, the text starts at x 138 on a
                // baseline of 483, and the second line sits 60 lower.
                float xPos = 0.23f * getWidth();
                float yPos = 0.805f * getHeight();
                float diff = 0.1f * getHeight();
                canvas.drawText(text, xPos, yPos, textPaint);
                canvas.drawText(textSecondory, xPos, yPos + diff, textPaint);
                break;
            }
        }
    }

    public void setTutorialMode(TutorialMode mode) {
        this.mode = mode;
        // Each mode sets its own image, text, alignment, size and padding, so nothing carries over
        // on a switch; textSecondory keeps a value from an earlier LEVEL_TWO call but is drawn
        // only in that mode.
        switch (mode) {
        case LEVEL_ONE:
            setImageResource(R.drawable.diagonal_arrow);
            text = getResources().getString(R.string.tutorial_level_1);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.tutorial_text_size));
            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.game_paper_margin_bottom);
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.game_paper_margin_top);
            // Level one insets the view by the game paper's top and bottom margins; LEVEL_TWO
            // resets the padding to zero.
            setPadding(0, paddingTop, 0, paddingBottom);
            break;
        case LEVEL_TWO:
            setImageResource(R.drawable.horizontal_arrow);
            text = getResources().getString(R.string.tutorial_level_2_part_1);
            textSecondory = getResources().getString(R.string.tutorial_level_2_part_2);
            textPaint.setTextAlign(Align.LEFT);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.tutorial_2_text_size));
            setPadding(0, 0, 0, 0);
            break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.d(TAG, "setVisibility: " + visibility);
    }

    public enum TutorialMode {
        LEVEL_ONE, LEVEL_TWO
    }

}
