/*
 * A colourful title for the store screen. It gives ColofulTextView five store_title_color
 * resources, so non-space characters cycle through them in order and the sixth reuses the first.
 */
package by.briretor.paperama.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.fdgentertainment.paperama.R;

public class StoreTitleView extends ColofulTextView {

	public StoreTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StoreTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int[] createColorsArray() {
		Resources res = getResources();
		return new int[] { res.getColor(R.color.store_title_color_1),
				res.getColor(R.color.store_title_color_2), res.getColor(R.color.store_title_color_3),
				res.getColor(R.color.store_title_color_4), res.getColor(R.color.store_title_color_5) };
	}

}
