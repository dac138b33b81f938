package by.briretor.paperama.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * Colorizes the text. Each char will have color assigned by round-robin style.
 */
public abstract class ColofulTextView extends ApacheTextView {

	/**
	 * Holds the plain text last colorised. setText(sp) re-enters onTextChanged with equal spanned
	 * text, and the check below stops that loop; equal plain text set again is colorised again.
	 */
	private CharSequence spannedString;

	private int[] colors;

	public ColofulTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColofulTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Colors are created once per view and reused.
	 */
	private void initColors() {
		if (colors == null) {
			if (!isInEditMode()) {
				colors = createColorsArray();
			} else {
				// Edit mode uses two fixed colors instead of subclass resources.
				colors = new int[] { Color.GREEN, Color.RED };
			}
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!(text instanceof Spanned) || !text.toString().equals(spannedString)) {
			spannedString = text.toString();
			initColors();
			SpannableString sp = new SpannableString(text);
			int currentColorIndex = 0;
			for (int i = 0; i < text.length(); i++) {
				// Spaces get no color and do not advance the cycle, e.g. colors {A, B} on "a b"
				// colour a with A and b with B.
				if (text.charAt(i) != ' ') {
					sp.setSpan(new ForegroundColorSpan(colors[currentColorIndex]), i, i + 1,
							SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					currentColorIndex = (currentColorIndex + 1) % colors.length;
				}
			}
			setText(sp);
		}
	}

	/**
	 * Creates color array. Typically colors array is loaded from resources.
	 */
	protected abstract int[] createColorsArray();

}
