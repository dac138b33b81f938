/*
 * Plays a five-frame splash animation; each frame is decoded from a resource, scaled to the view
 * height and centred horizontally. onDraw drives the timing itself: each new frame schedules the
 * next redraw after its delay, and a redraw that comes too early waits out the rest of the delay.
 * start resets the frame index, the listener is told when the last frame appears, and stop returns
 * the view to redrawing the current bitmap. Making the view not visible frees that bitmap.
 */
package by.briretor.paperama.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

public class ScaledLogoView extends View {

	private final int frameIds[] = new int[] { R.drawable.splash_frame_1, R.drawable.splash_frame_2,
			R.drawable.splash_frame_3, R.drawable.splash_frame_4, R.drawable.splash_frame_5 };

	/**
	 * delays[i] is how long frame i stays on screen before the next frame; the first entry is the
	 * start delay and the rest are the frame delay.
	 */
	private final int delays[];

	private Bitmap bitmap;

	private final Rect src = new Rect();

	private final Rect dst = new Rect();

	/**
	 * MIN_VALUE means idle, and onDraw then only redraws the current bitmap. start sets -1 so that
	 * the next draw moves on to frame 0.
	 */
	private int index = Integer.MIN_VALUE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * The elapsed-realtime moment the current frame was shown, used to catch redraws that come
	 * early.
	 */
	private long lastFrameTime = -1;

	private LogoAnimationListener listener;

	public ScaledLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			int splashStartDelay = getResources().getInteger(R.integer.splash_transformation_start_delay);
			int splashFrameDelay = getResources().getInteger(R.integer.splash_transformation_frame_delay);
			delays = new int[] { splashStartDelay, splashFrameDelay, splashFrameDelay, splashFrameDelay, splashFrameDelay };
		} else {
			delays = new int[] { 0 };
		}
	}

	/**
	 * @return total animation time
	 */
	public int getTotalDuration() {
		// For example, a start delay of 1000 and a frame delay of 200 give 1000 + 4 × 200 = 1800.
		int result = 0;
		for (int delay : delays) {
			result += delay;
		}
		return result;
	}

	/**
	 * Starts animation.
	 */
	public void start() {
		index = -1;
		lastFrameTime = -1;
		invalidate();
	}

	public void setLogoAnimationListener(LogoAnimationListener listener) {
		this.listener = listener;
	}

	private void onLastFrameStarted() {
		if (listener != null) {
			listener.onLastFrameStarted();
		}
	}

	private void drawBitmap(Canvas canvas, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			src.top = 0;
			src.left = 0;
			src.bottom = bitmap.getHeight();
			src.right = bitmap.getWidth();

			// The bitmap is fitted to the height with its aspect kept: a 200x100 bitmap in a
			// 400x300 view is drawn 600 wide at x -100, so its sides are cropped.
			float scale = ((float) getHeight()) / bitmap.getHeight();
			int dstW = Math.round(bitmap.getWidth() * scale);
			int dstX = Math.round((getWidth() - dstW) / 2f);

			dst.top = 0;
			dst.left = dstX;
			dst.bottom = getHeight();
			dst.right = dstX + dstW;

			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (index == Integer.MIN_VALUE) {
			drawBitmap(canvas, bitmap);
		} else {
			// The elapsed-time check applies only while a frame is on screen; at -1 the first
			// frame is shown at once.
			if (index >= 0 && index < frameIds.length) {
				// invalidation occurred too early (by some occasion)
				long diff = SystemClock.elapsedRealtime() - lastFrameTime;
				if (diff < delays[index]) {
					long waitDiff = delays[index] - diff;
					Log.d("Logo", "invalidated too fast, need to wait additional " + waitDiff);
					drawBitmap(canvas, bitmap);
					postInvalidateDelayed(waitDiff);
					return;
				}
			}

			index++;
			if (index >= frameIds.length) {
				drawBitmap(canvas, bitmap);
			} else {
				Bitmap prevBitmap = bitmap;

				bitmap = BitmapFactory.decodeResource(getResources(), frameIds[index]);
				drawBitmap(canvas, bitmap);

				lastFrameTime = SystemClock.elapsedRealtime();

				// The old bitmap is recycled only after the new one has been decoded and drawn.
				if (prevBitmap != null) {
					prevBitmap.recycle();
				}

				// Every frame but the last schedules the next redraw; the last one instead
				// notifies the listener, and nothing further is scheduled.
				if (index < delays.length - 1) {
					postInvalidateDelayed(delays[index]);
				} else {
					onLastFrameStarted();
				}

				Log.d("Logo", "frame displayed: " + index);
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// After this, an idle onDraw draws nothing, because drawBitmap skips a null bitmap.
		if (visibility != View.VISIBLE && bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Stops animation.
	 */
	public void stop() {
		index = Integer.MIN_VALUE;
	}

	/**
	 * Notified when the last animation frame is shown.
	 */
	public interface LogoAnimationListener {

		void onLastFrameStarted();

	}

}
