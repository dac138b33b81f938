/*
 * Paints its string in the app font, white with a black shadow; setText invalidates, so the next
 * onDraw repaints with the new value.
 */
package by.briretor.paperama.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import by.briretor.paperama.font.FontManager;

/**
 * Draws one line of text centred over the views below it, sized to the view's height. It takes
 * no touches.
 */
public class TextOverlayView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;

	public TextOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Edit mode is the layout editor's preview, where the font loader is skipped.
		if (!isInEditMode()) {
			paint.setTypeface(FontManager.getTypeface(context));
		}
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(4f, 0, 0, Color.BLACK);
		paint.setTextAlign(Align.CENTER);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null) {
			paint.setTextSize(getHeight() * 0.8f);
			// Centres the text vertically, since ascent is negative. For height 100 and text size
			// 80 with ascent -74 and descent 19, the baseline is (100+74-19)/2 = 77.5.
			float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, baseline, paint);
		}
	}
}
