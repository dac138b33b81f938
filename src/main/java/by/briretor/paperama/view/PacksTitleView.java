/*
 * A colourful title for the packs screen. It supplies ten packs_title_color resources, which
 * ColofulTextView cycles through one character at a time, skipping spaces.
 */
package by.briretor.paperama.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.fdgentertainment.paperama.R;

/**
 * Text view with colorful chars for pack title.
 */
public class PacksTitleView extends ColofulTextView {

	public PacksTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PacksTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int[] createColorsArray() {
		Resources res = getResources();
		// The array order is the colour order: the first non-space character gets color_1, and the
		// eleventh wraps back to color_1.
		return new int[] { res.getColor(R.color.packs_title_color_1),
				res.getColor(R.color.packs_title_color_2), res.getColor(R.color.packs_title_color_3),
				res.getColor(R.color.packs_title_color_4), res.getColor(R.color.packs_title_color_5),
				res.getColor(R.color.packs_title_color_6), res.getColor(R.color.packs_title_color_7),
				res.getColor(R.color.packs_title_color_8), res.getColor(R.color.packs_title_color_9),
				res.getColor(R.color.packs_title_color_10) };
	}

}
