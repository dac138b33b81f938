/*
 * A Button that draws its text in the app typeface, turns all text to upper case, and paints an
 * optional overlay drawable over itself while pressed. The overlay comes from the layout's
 * android:src attribute and is stretched to the view size in onSizeChanged. The button registers
 * itself as its own click listener at construction and keeps the caller's listener in a field, so
 * the click sound plays before the caller's listener runs.
 */
package by.briretor.paperama.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import by.briretor.paperama.font.FontManager;
import by.briretor.paperama.sound.SoundManager;

import com.fdgentertainment.paperama.R;

@SuppressLint("DefaultLocale")
public class ApacheButton extends Button implements View.OnClickListener {

    private Drawable overlay;

    private OnClickListener clickListener;

    public ApacheButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedCtr(attrs);
    }

    public ApacheButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedCtr(attrs);
    }

    private void sharedCtr(AttributeSet attrs) {
        applyFont();
        loadOverlayDrawable(attrs);
        // Registered through super because the overridden setOnClickListener only stores the
        // caller's listener; without this, onClick would never run.
        super.setOnClickListener(this);
        setSoundEffectsEnabled(false);
    }

    private void loadOverlayDrawable(AttributeSet attrs) {
        // Reads android:src from the layout; when it is absent the drawable is null and no pressed
        // overlay is drawn.
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
        overlay = a.getDrawable(0);
        a.recycle();
    }

    private void applyFont() {
        if (!isInEditMode()) {
            setTypeface(FontManager.getTypeface(getContext()));
        } else {
            setTextSize(getTextSize() / 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlay != null) {
            // The bounds follow every size change, so the overlay covers the whole button.
            overlay.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // super.onDraw runs first, so the overlay is painted over the normal button content.
        if (isPressed() && overlay != null) {
            overlay.draw(canvas);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Upper-casing uses the default locale, as the DefaultLocale suppression on the class
        // acknowledges.
        super.setText(text.toString().toUpperCase(), type);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored; the listener the framework calls is still this button, set
        // in sharedCtr.
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance(getContext()).play(R.raw.sound_button_click);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

}
