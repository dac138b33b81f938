/*
 * Hosts every screen as a child, some as stubs that are inflated on demand, and switches between
 * them with a page-flip animation drawn in dispatchDraw. animateForwardTo or animateBackwardTo
 * sets the direction; animateTo then snapshots both screens and raises the animating flag. While
 * the flag is set, touches, back presses and new switches are ignored. The first half of the
 * duration transforms the leaving screen over the arriving one's snapshot, and the second half
 * does the reverse. A watchdog message at twice the duration ends a switch whose frames stopped.
 * Lifecycle calls are forwarded to every screen child.
 */
package by.briretor.paperama.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.screen.transformation.HorizontalLowerLayerTransformation;
import by.briretor.paperama.screen.transformation.HorizontalUpperLayerTransformation;
import by.briretor.paperama.screen.transformation.Transformation;
import by.briretor.paperama.screen.transformation.VerticalLowerLayerTransformation;
import by.briretor.paperama.screen.transformation.VerticalUpperLayerTransformation;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.AndroidUtil;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

import java.util.Random;

public class ScreenContainer extends FrameLayout {

	/**
	 * Picks the orientation pair for the next switch.
	 */
	private static final Random rand = new Random();
	private static final String TAG = ScreenContainer.class.getSimpleName();
	private static final int MSG_ANIMATION_WATCHDOG = 1;
	/**
	 * Switch length in milliseconds; the halves split at 300.
	 */
	public static final int ANIMATION_DURATION = 600;
	
	private boolean animating = false;

	private enum Direction {
		FORWARD, BACKWARD
	}

	private final Transformation[] horizontalTransformation = {
			new HorizontalUpperLayerTransformation(),
			new HorizontalLowerLayerTransformation() };

	private final Transformation[] verticalTransformation = {
			new VerticalUpperLayerTransformation(),
			new VerticalLowerLayerTransformation() };

	/**
	 * Rows are the horizontal and vertical pairs, chosen by transformationIndex. Forward uses
	 * column 0 in the first half and column 1 in the second, and backward swaps them.
	 */
	private final Transformation[][] transformations = {
			horizontalTransformation, verticalTransformation };

	private int transformationIndex = 0;

	private Direction animationDirection;
	private long animationStart;
	private Screen currentAnimatedScreen;
	private Screen destAnimatedScreen;

	private PaperamaActivity paperamaActivity;
	
	private interface ScreenAction {

		public void doAction(Screen screen);

	}

	public ScreenContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void doForEachScreenChild(ScreenAction action) {
		if (getChildCount() == 0) {
			return;
		}

		// Screens are collected first because an action such as show calls bringToFront, which
		// reorders children while looping. Stubs are skipped.
		Screen[] allScreens = new Screen[getChildCount()];
		int childrenCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof Screen) {
				allScreens[childrenCount++] = (Screen) view;
			}
		}

		for (int i = 0; i < childrenCount; i++) {
			action.doAction(allScreens[i]);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		doForEachScreenChild(new ScreenAction() {

			@Override
			public void doAction(Screen screen) {
				screen.setScreenContainer(ScreenContainer.this);
			}
		});
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps cached bitmaps sized to the container, since every screen snapshot matches its
		// size.
		BitmapCache.updateCache(w, h);
	}
	
	public void onResume() {
		doForEachScreenChild(new ScreenAction() {
			
			@Override
			public void doAction(Screen screen) {
				screen.onResume();
			}
		});
	}
	
	public void onDestroy() {
		doForEachScreenChild(new ScreenAction() {
			
			@Override
			public void doAction(Screen screen) {
				screen.onDestroy();
			}
		});
	}

	public void onPause() {
		// A pause mid-animation jumps straight to the destination screen. Both screens end their
		// transformation as a finished switch would (the current one if it is still in its own),
		// and the state is reset.
		if(animating) {
			show(destAnimatedScreen);
			if(currentAnimatedScreen.isOngoingTransformation()) {
				currentAnimatedScreen.transformationEnded();
			}
			destAnimatedScreen.transformationEnded();
			onAnimationFinished();
			invalidate();
			Log.w(TAG, "animation interrupted by onPause");
		}
		doForEachScreenChild(new ScreenAction() {
			
			@Override
			public void doAction(Screen screen) {
				screen.onPause();
			}
		});
	}

	public boolean hasNonInflatedStubs() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ViewStub) {
				return true;
			}
		}
		return false;
	}

	public void inflateAllScreens() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ViewStub) {
				ViewStub viewStub = (ViewStub) view;
				// Inflating replaces the stub at the same child index, so the loop goes on
				// correctly. Each stub must inflate to a Screen.
				View inflated = viewStub.inflate();
				inflated.setVisibility(GONE);
				((Screen) inflated).setScreenContainer(this);
			}
		}
		Log.d(TAG, "stubs inflated");
	}

	/**
	 * GONE screens are not laid out; INVISIBLE ones are, so they have a size before buildCache
	 * snapshots them.
	 */
	public void setVisibilityForGoneScreens() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof Screen) {
				if (view.getVisibility() == GONE) {
					view.setVisibility(INVISIBLE);
				}
			}
		}
		Log.d(TAG, "inflated screens visibility changed to INVISIBLE");
	}

	public Screen findScreenById(int id) throws IllegalArgumentException {
		View view = findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("No screen with id " + id);
		}
		Screen screen;
		// A stub is inflated on first lookup and the resulting screen, given this container as
		// inflateAllScreens does, is returned.
		if (view instanceof ViewStub) {
			ViewStub viewStub = (ViewStub) view;
			screen = (Screen) viewStub.inflate();
			screen.setScreenContainer(this);
		} else if (view instanceof Screen) {
			screen = (Screen) view;
		} else {
			throw new IllegalArgumentException(id
					+ " is not a screen or view stub");
		}
		return screen;
	}

	private void show(final Screen screenToShow) {
		doForEachScreenChild(new ScreenAction() {
			
			@Override
			public void doAction(Screen screen) {
				if (screen == screenToShow) {
					screen.setVisibility(View.VISIBLE);
					// Brought to front so it draws above the hidden screens.
					screen.bringToFront();
				} else {
					screen.setVisibility(INVISIBLE);
				}
			}
		});
	}

	public void show(int id) {
		Screen screenToShow = findScreenById(id);
		show(screenToShow);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (animating) {
			// Every touch is consumed during a switch.
			Log.d(TAG, "dispatchTouchEvent: ignored, animation in progress");
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void animateBackwardTo(int id) {
		if (animating) {
			Log.w(TAG, "can't start backward animation to " + id
					+ ": already animating");
			return;
		}
		// The direction is set before animateTo, which reads it each frame.
		animationDirection = Direction.BACKWARD;
		animateTo(id);
	}

	public void animateForwardTo(int id) {
		if (animating) {
			Log.w(TAG, "can't start forward animation to " + id
					+ ": already animating");
			return;
		}
		animationDirection = Direction.FORWARD;
		animateTo(id);
	}

	// find current screen that is to hide itself
	public Screen findVisibleScreen() {
		// Returns the last visible Screen child, or null if none is visible.
		Screen screen = null;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof Screen) {
				if (view.getVisibility() == VISIBLE) {
					screen = (Screen) view;
				}
			}
		}
		return screen;
	}

	@SuppressLint("HandlerLeak")
	private final Handler watchDogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ANIMATION_WATCHDOG:
				if(animating) {
					Log.w(TAG, "finishing animation by watchdog");
					onAnimationFinishedByWatchdog();
				}
				break;
			}
		}
	};

	private void animateTo(int id) {
		destAnimatedScreen = findScreenById(id);
		currentAnimatedScreen = findVisibleScreen();
		if (currentAnimatedScreen == null) {
			show(destAnimatedScreen);
			Log.w(TAG, "no current screen - can't animate, just show it");
		} else {
			// The hooks run before snapshots, so changes made in onEntering appear in the arriving
			// screen's cached image.
			currentAnimatedScreen.onLeaving();
			destAnimatedScreen.onEntering();

			Log.d(TAG, "starting animation, current: "
					+ currentAnimatedScreen.getClass().getSimpleName()
					+ " -> "
					+ destAnimatedScreen.getClass().getSimpleName());
			destAnimatedScreen.bringToFront();
			destAnimatedScreen.buildCache();
			// Each screen is brought forward before its snapshot, and the leaving screen is raised
			// last, leaving it on top.
			currentAnimatedScreen.bringToFront();
			currentAnimatedScreen.buildCache();
			animationStart = -1L; // set on the first animated frame
			animating = true;
			invalidate();
			watchDogHandler.removeMessages(MSG_ANIMATION_WATCHDOG);
			watchDogHandler.sendEmptyMessageDelayed(MSG_ANIMATION_WATCHDOG, ANIMATION_DURATION * 2);
			// On an emulator the switch finishes at once, without any frames.
			if(AndroidUtil.isAndroidEmulator()) {
				onAnimationFinishedByWatchdog();
			}
		}
	}
	
	private void onAnimationFinishedByWatchdog() {
		// Unlike the frame path, only the arriving screen ends its transformation here.
		if (currentAnimatedScreen != null) {
			currentAnimatedScreen.setVisibility(View.INVISIBLE);
		}
		if (destAnimatedScreen != null) {
			destAnimatedScreen.setVisibility(View.VISIBLE);
			destAnimatedScreen.transformationEnded();
		}
		onAnimationFinished();
		postInvalidate();
	}

	private void onAnimationFinished() {
		watchDogHandler.removeMessages(MSG_ANIMATION_WATCHDOG);
		animating = false;
		animationStart = -1L;
		currentAnimatedScreen = null;
		destAnimatedScreen = null;
		animationDirection = null;
		// Picks 0 or 1, as there are two pairs.
		transformationIndex = rand.nextInt(transformations.length);
		if (logFps) {
			Log.d(TAG, "frames = " + frames);
			frames = 0;
		}
	}

	/**
	 * Counts frames per switch, logged only when logFps is true.
	 */
	private int frames = 0;
	private static boolean logFps = false;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!animating) {
			super.dispatchDraw(canvas);
		} else {
			if (logFps) {
				frames++;
			}
			// On the first frame, the start time is taken, the leaving screen starts its
			// transformation and is hidden, but its snapshot is still drawn through doDraw.
			if (animationStart < 0) {
				SoundManager.getInstance(getContext()).play(R.raw.sound_menu_page_flip);
				Log.d(TAG, "animation started");
				animationStart = SystemClock.elapsedRealtime();
				currentAnimatedScreen.transformationStarted();
				currentAnimatedScreen.setVisibility(INVISIBLE);
			}
			long ellapsed = SystemClock.elapsedRealtime() - animationStart;
			// Once the duration has passed, the arriving screen is shown live, its snapshot is
			// released, and the normal children are drawn.
			if (ellapsed >= ANIMATION_DURATION) {
				currentAnimatedScreen.setVisibility(INVISIBLE);
				destAnimatedScreen.setVisibility(View.VISIBLE);
				destAnimatedScreen.transformationEnded();
				onAnimationFinished();
				super.dispatchDraw(canvas);
			} else {
				if (ellapsed < ANIMATION_DURATION / 2) {
					float progress;
					Transformation transformation;
					if (animationDirection == Direction.FORWARD) {
						// Forward at 100 ms gives 100 * 2 / 600 = 0.33 with column 0 on the
						// leaving screen, while backward gives 1 - 0.33 = 0.67 with column 1.
						progress = (ellapsed * 2f / ANIMATION_DURATION);
						transformation = transformations[transformationIndex][0];
					} else {
						progress = 1 - (ellapsed * 2f / ANIMATION_DURATION);
						transformation = transformations[transformationIndex][1];
					}
					destAnimatedScreen.doDraw(canvas);
					transformation.draw(progress, canvas,
							currentAnimatedScreen, getWidth(), getHeight());
				} else if (ellapsed >= ANIMATION_DURATION / 2 && ellapsed < ANIMATION_DURATION) {

					// On the first frame of the second half, the leaving screen's snapshot is
					// released and the arriving screen's transformation starts. At 400 ms, forward
					// progress is (400 - 300) / 300 = 0.33.
					if(currentAnimatedScreen.isOngoingTransformation()) {
						currentAnimatedScreen.transformationEnded();
					}
					if(!destAnimatedScreen.isOngoingTransformation()) {
						destAnimatedScreen.transformationStarted();
					}
					
					float progress;
					Transformation transformation;
					if (animationDirection == Direction.FORWARD) {
						progress = (ellapsed - ANIMATION_DURATION / 2f)
								/ (ANIMATION_DURATION / 2f);
						transformation = transformations[transformationIndex][1];
					} else {
						progress = 1 - (ellapsed - ANIMATION_DURATION / 2f)
								/ (ANIMATION_DURATION / 2f);
						transformation = transformations[transformationIndex][0];
					}
					currentAnimatedScreen.doDraw(canvas);

					transformation.draw(progress, canvas,
							destAnimatedScreen, getWidth(), getHeight());

				}
				// Requests the next frame, keeping the animation going until the duration passes.
				invalidate();
			}
		}
	}

	public void onBackPressed() {
		if(animating) {
			Log.w(TAG, "back pressed during animation, ignored");
		} else {
			doForEachScreenChild(new ScreenAction() {
				
				@Override
				public void doAction(Screen screen) {
					// Only visible screens get the back press.
					if(screen.getVisibility() == VISIBLE) {
						screen.onBackPressed();
					}
				}
			});
		}
	}

	public void setActivity(PaperamaActivity paperamaActivity) {
		// Must be set before screens reach the activity through this container, since getActivity
		// returns this field as is.
		this.paperamaActivity = paperamaActivity;
	}

	public PaperamaActivity getActivity() {
		return paperamaActivity;
	}


}
