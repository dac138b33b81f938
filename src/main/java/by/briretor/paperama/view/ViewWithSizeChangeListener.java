package by.briretor.paperama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view that tells its listener when its size changes, so that other views can follow it.
 */
public class ViewWithSizeChangeListener extends View {

	public interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangeListener listener;

	public ViewWithSizeChangeListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
