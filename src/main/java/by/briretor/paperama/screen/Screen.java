/*
 * Serves as the base of every full-size screen hosted by ScreenContainer. It gives access to the
 * activity, settings, levels and sound, and supplies empty lifecycle hooks for subclasses. For a
 * screen switch, buildCache draws the screen into a bitmap from BitmapCache. While that bitmap is
 * held, doDraw paints it instead of the live views. transformationEnded returns the bitmap before
 * calling onTransformationEnd.
 */
package by.briretor.paperama.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.SettingsManager;
import by.briretor.paperama.util.VMRuntime;

public abstract class Screen extends RelativeLayout {

	/**
	 * One paint shared by all screens for drawing snapshots.
	 */
	private static final Paint sPaint = new Paint();
	protected ScreenContainer container;

	private boolean ongoingTransformation;
	private Bitmap bitmap;

	protected int prevId;

	public static String DIALOG = "dialog";

	public Screen(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEnabled(true);
	}

	public void setPrevScreenId(int scrId) {
		prevId = scrId;
	}

	public void setScreenContainer(ScreenContainer screenContainer) {
		this.container = screenContainer;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		VMRuntime.getInstance().clearNativeAllocations();
	}

	public void onPause() {
	}

	public void onResume() {

	}

	public void onDestroy() {
	}

	public void buildCache() {
		// The bitmap is held until transformationEnded returns it, so each buildCache needs a
		// matching end.
		bitmap = BitmapCache.getBitmap(getWidth(), getHeight());
		Canvas cacheCanvas = new Canvas(bitmap);
		this.draw(cacheCanvas);
	}

	public boolean isOngoingTransformation() {
		return ongoingTransformation;
	}

	public final void transformationStarted() {
		ongoingTransformation = true;
		onTransformationStart();
		VMRuntime.getInstance().clearNativeAllocations();
	}

	public final void transformationEnded() {
		ongoingTransformation = false;
		// The bitmap is released before the hook runs, so the subclass already sees live drawing.
		BitmapCache.returnBitmap(bitmap);
		bitmap = null;
		onTransformationEnd();
		VMRuntime.getInstance().clearNativeAllocations();
	}

	protected void onTransformationStart() {

	}

	protected void onTransformationEnd() {
	}

	public void doDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, sPaint);
		} else {
			super.draw(canvas);
		}
	}

	public PaperamaActivity getActivity() {
		// Before a container is set, the context itself is cast, which requires the screen to be
		// inflated with the activity as context.
		return container == null ? (PaperamaActivity) getContext() : container
				.getActivity();
	}

	public void onBackPressed() {

	}

	protected String getString(int strResId) {
		return getResources().getString(strResId);
	}

	@SuppressLint("CommitTransaction")
	protected FragmentTransaction getSupportFragmentTransaction() {
		// Each call begins a new transaction, which the caller must commit, for example by passing
		// it to a dialog's show.
		return getActivity().getSupportFragmentManager().beginTransaction();
	}

	protected LevelManager getLevelManager() {
		return LevelManager.getInstance(getContext().getApplicationContext());
	}
	
	protected SettingsManager getSettingsManager() {
		return SettingsManager.getInstance(getContext().getApplicationContext());
	}

	protected void onLeaving() {
	}

	protected void onEntering() {
	}

	protected SoundManager getSoundManager() {
		return SoundManager.getInstance(getContext());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A disabled screen consumes every touch, so its children receive none.
		return isEnabled() ? super.dispatchTouchEvent(ev) : true;
	}

}
