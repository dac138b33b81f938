/*
 * A Button that records the width-to-height ratio of its background's intrinsic size and returns
 * it from getRatio. The ratio is updated whether the background is set by drawable, by the
 * JELLY_BEAN setter or by resource id.
 */
package by.briretor.paperama.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class AspectRatioButton extends Button {

	private float ratio;

	private int forcedWidth;
	private int forcedHeight;

	public AspectRatioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		calculateRatio(d);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		calculateRatio(background);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		calculateRatio(getBackground());
	}

	private void calculateRatio(Drawable d) {
		if (d != null) {
			// For example, a 300x100 background gives 3.0; a null background leaves the previous
			// ratio, which starts at 0.
			ratio = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
		}
	}

	public float getRatio() {
		return ratio;
	}
	
	

}
