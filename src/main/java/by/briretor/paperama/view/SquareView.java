package by.briretor.paperama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that keeps itself square: the smaller measured side wins.
 */
public class SquareView extends View {

	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int minDimen = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(minDimen, minDimen);
	}
}
