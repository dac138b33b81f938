/*
 * Runs the app's opening sequence and then reveals the main menu on the same screen. onResume
 * picks the path: the menu at once if every screen is inflated and the levels are loaded,
 * otherwise the splash. The splash waits for window focus, then prepares the folding sound
 * asynchronously. Once the player is prepared, fails, throws or times out, the frame-by-frame logo
 * animation starts. The animation's end comes from a listener callback or a fallback timeout, both
 * routed through the handler. If levels are still loading, the screen waits for onLoaded before
 * the reveal animations, whose end calls showMenu. The ready and animating flags gate clicks and
 * stop the animation from starting twice.
 */
package by.briretor.paperama.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import by.briretor.paperama.Consts;
import by.briretor.paperama.MarketType;
import by.briretor.paperama.anim.AnimationAdapter;
import by.briretor.paperama.dialog.DialogExitPromt;
import by.briretor.paperama.dialog.DialogIllustrations;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;
import by.briretor.paperama.view.ScaledLogoView;

import com.fdgentertainment.paperama.R;

/**
 * Silences the lint warning for the anonymous non-static Handler declared below.
 */
@SuppressLint("HandlerLeak")
public class SplashMenuScreen extends Screen implements View.OnClickListener, LevelManager.LevelsLoadingListener {

	/**
	 * Applied once in onFinishInflate to the size inflated from the layout, so a 20px label
	 * becomes 28px.
	 */
	private static final float BONUS_TEXT_SIZE_MULTIPLIER = 1.4f;
	private final static String TAG = SplashMenuScreen.class.getSimpleName();
	/**
	 * The two message codes handled by the handler below; the ARG values only change the log text.
	 */
	private static final int MSG_ANIMATION_FINISHED = 1;
	private static final int MSG_PLAYER_PREPARE_TIMEOUT = 2;
	/**
	 * Milliseconds to wait for prepareAsync before giving up on the sound and animating silently.
	 */
	private static final int PLAYER_PREPARE_TIMEOUT = 2500;
	private static final int ARG_FINISHED_BY_TIMEOUT = 2;
	private static final int ARG_FINISHED_BY_CALLBACK = 3;
	private static final int ANIMATION_DURATION = 300;
	
	private ToggleButton musicToggle, sfxToggle;
	private View splashLogo, splashPlayBackground, splashLoadingText;
	private ScaledLogoView splashTransformation;
	private View menuStore, menuAbout, menuPlay, menuAchievs;
	private Button menuBonus;
	private MediaPlayer foldSoundPlayer;
	/**
	 * Becomes true only in showMenu and false in showSplash; onClick ignores taps while it is
	 * false, and onPrepared drops the sound if it is already true.
	 */
	private boolean ready;
	/**
	 * Set just before the frame animation starts and reset by showSplash; every player callback
	 * and the prepare timeout check it so the animation is never started a second time.
	 */
	private boolean animating;
	/**
	 * Limits the first-start auto sign-in to one trigger per screen instance.
	 */
	private boolean firstStartAutoSignInTriggered = false;
	/**
	 * Holds the sound-loading step when showSplash runs without window focus; it runs on the next
	 * focus gain and is dropped on pause.
	 */
	private Runnable doOnFocusChange;
	
	/**
	 * Created on the thread that builds the view, so its messages run on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ANIMATION_FINISHED:
				Log.d(TAG, "handler: animation finished by " + (msg.arg1 == ARG_FINISHED_BY_CALLBACK ? "callback" : "timeout"));
				LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
				// If levels are not ready yet, this screen registers as a loading listener and
				// onLoaded continues the sequence later.
				if (lvlManager.isLoaded()) {
					onSplashAnimationEnd();
				} else {
					Log.d(TAG, "frame animation is ended, but still no puzzles");
					lvlManager.addLevelsLoadingListener(SplashMenuScreen.this);
				}
				break;
			case MSG_PLAYER_PREPARE_TIMEOUT:
				Log.d(TAG, "media player timeout! starting animation without sound");
				// A player that finished preparing after the animation began is left alone;
				// otherwise it is released and the animation starts without sound.
				if (animating) {
					Log.e(TAG, "frame animation is already playing during media player timeout");
				} else {
					unloadSound();
					postStartAnimation();
				}
				break;
			default:
				break;
			}
		}
	};

	public SplashMenuScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview nothing below runs, so no views are wired and no singletons
		// are touched.
		if (isInEditMode()) {
			return;
		}
		splashTransformation = (ScaledLogoView) findViewById(R.id.splash_tranformation);
		splashLoadingText = findViewById(R.id.splash_loading_text);
		splashPlayBackground = findViewById(R.id.splash_play_background);
		
		menuPlay = findViewById(R.id.menu_play);
		menuPlay.setOnClickListener(this);
		menuStore = findViewById(R.id.menu_store);
		menuStore.setOnClickListener(this);
		menuAchievs = findViewById(R.id.menu_achievements);
		menuAchievs.setOnClickListener(this);
		menuAbout = findViewById(R.id.menu_about);
		menuAbout.setOnClickListener(this);
		menuBonus = (Button) findViewById(R.id.menu_bonus_btn);
		
		// text size is scaled in pixels
		menuBonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				menuBonus.getTextSize() * BONUS_TEXT_SIZE_MULTIPLIER);

		// View.setRotation only exists from API 11, so older devices show the bonus button
		// unrotated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			menuBonus.setRotation(-5f);

		menuBonus.setOnClickListener(this);
		
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (!getLevelManager().isBonusPackEnabled())
			menuBonus.setVisibility(View.INVISIBLE);
				
		// software layers for the menu buttons on Amazon devices
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActivity().getMarketType() == MarketType.AMAZON) {
			Log.d(TAG, "layer type changed for buttons");
			menuAbout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			menuAchievs.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			menuStore.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		splashLogo = findViewById(R.id.splash_logo);
		
		// Debug builds only: a long press on the store button opens the illustrations dialog.
		if (Consts.DEBUG) {
			menuStore.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					DialogFragment dialog = DialogIllustrations.newInstance();
					dialog.show(getSupportFragmentTransaction(), DIALOG);
					return true;
				}
			});
		}
		
		musicToggle = (ToggleButton) findViewById(R.id.menu_sound_toggle);
		// Both toggles start from the stored settings; onClick writes changes back.
		boolean on = SettingsManager.getInstance(getContext().getApplicationContext()).isMusicToggled();
		musicToggle.setChecked(on);
		musicToggle.setOnClickListener(this);
		
		sfxToggle = (ToggleButton) findViewById(R.id.menu_sfx_toggle);
		boolean sfxOn = SettingsManager.getInstance(getContext().getApplicationContext()).isSfxToggled();
		sfxToggle.setChecked(sfxOn);
		sfxToggle.setOnClickListener(this);
	}
	
	/**
	 * Puts every menu control into its final visible state and enables clicks. clearAnimation
	 * drops transforms kept by fillAfter, so views sit at their layout positions.
	 */
	private void showMenu() {
		ready = true;
		splashTransformation.stop();
		menuPlay.setVisibility(View.VISIBLE);
		menuPlay.bringToFront();
		// Hiding the splash background and logo is queued until after this pass, once the play
		// button has been brought to the front.
		menuPlay.post(new Runnable() {
			@Override
			public void run() {
				splashPlayBackground.clearAnimation();
				splashPlayBackground.setVisibility(View.GONE);
				splashTransformation.setVisibility(View.GONE);
			}
		});
		splashLoadingText.clearAnimation();
		splashLoadingText.setVisibility(View.INVISIBLE);
		menuStore.clearAnimation();
		menuStore.setVisibility(View.VISIBLE);
		menuAchievs.clearAnimation();
		menuAchievs.setVisibility(View.VISIBLE);
		menuAbout.clearAnimation();
		menuAbout.setVisibility(View.VISIBLE);
		musicToggle.clearAnimation();
		musicToggle.setVisibility(VISIBLE);
		sfxToggle.clearAnimation();
		sfxToggle.setVisibility(VISIBLE);
		
		// The bonus button is only shown here while this screen is visible; otherwise
		// onTransformationEnd animates it in later.
		if (getVisibility() == VISIBLE && getLevelManager().isBonusPackEnabled()) {
			menuBonus.clearAnimation();
			menuBonus.setVisibility(View.VISIBLE);
		}
		
		post(new Runnable() {
			@Override
			public void run() {
				container.setVisibilityForGoneScreens();
			}
		});
	}

	/**
	 * Registers two ways to detect the end of the frame animation. Each sender first removes any
	 * pending end message, so normally only one is handled.
	 */
	private void startAnimation() {
		splashTransformation.setLogoAnimationListener(new ScaledLogoView.LogoAnimationListener() {
			@Override
			public void onLastFrameStarted() {
				handler.removeMessages(MSG_ANIMATION_FINISHED);
				Message msg = handler.obtainMessage(MSG_ANIMATION_FINISHED, ARG_FINISHED_BY_CALLBACK, 0);
				handler.sendMessage(msg);
			}
		});
		// The fallback fires at twice the animation length, e.g. a 1200 ms sequence gets a 2400 ms
		// timeout, in case the last-frame callback never arrives.
		int duration = splashTransformation.getTotalDuration() * 2;
		handler.removeMessages(MSG_ANIMATION_FINISHED);
		Message msg = handler.obtainMessage(MSG_ANIMATION_FINISHED, ARG_FINISHED_BY_TIMEOUT, 0);
		handler.sendMessageDelayed(msg, duration);
		Log.d(TAG, "frame-by-frame animation will finish by timeout in " + duration + " ms");
		
		// Set before start so that player callbacks arriving afterwards leave the animation alone.
		animating = true;
		splashTransformation.start();
		
		// Queues inflation of the other screens while the logo frames play.
		onSplashAnimationStart();
	}

	/**
	 * Defers startAnimation to a later message on this view's queue instead of running it inside
	 * the caller.
	 */
	private void postStartAnimation() {
		post(new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		});
	}

	/**
	 * Also cancels the pending prepare timeout, so a released player can't trigger a late silent
	 * start. The null check makes repeated calls harmless, and release errors are logged and
	 * swallowed.
	 */
	private void unloadSound() {
		handler.removeMessages(MSG_PLAYER_PREPARE_TIMEOUT);
		if (foldSoundPlayer != null) {
			try {
				foldSoundPlayer.release();
			} catch (Exception ex) {
				Log.e(TAG, "can't unload folding sound", ex);
			}
			foldSoundPlayer = null;
			Log.d(TAG, "folding sound unloaded");
		}
	}

	private void startSoundDelayed() {
		// Waits the delay from the integer resource before playing. If the player was unloaded in
		// the meantime, nothing plays, and a failed start releases it.
		int startDelay = getResources().getInteger(R.integer.splash_transformation_start_delay);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (foldSoundPlayer != null) {
						foldSoundPlayer.start();
						Log.d(TAG, "folding sound started");
					}
				} catch (Exception ex) {
					Log.e(TAG, "can't start folding sound", ex);
					unloadSound();
				}
			}
		}, startDelay);
	}

	/**
	 * Any previous player is released first. setDataSource failures propagate to showSplash, which
	 * then starts the animation without sound.
	 */
	private void loadSound() throws Exception {
		unloadSound();
		foldSoundPlayer = new MediaPlayer();
		AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(R.raw.sound_splash_screen_folding);
		try {
			foldSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			// The player keeps its own copy of the descriptor.
			afd.close();
		}
		foldSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Uses the SoundManager volume when sound effects are on and 0 otherwise, so the player
		// still prepares and drives the same start sequence, just silently.
		float volume = SettingsManager.getInstance(getContext()
				.getApplicationContext()).isSfxToggled() ? SoundManager
				.getVolume(getContext().getApplicationContext()) : 0f;
		foldSoundPlayer.setVolume(volume, volume);
		foldSoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "Can't load fold sound: " + what + ", " + extra);
				if (animating) {
					Log.e(TAG, "frame animation is already playing during media player callback event");
				} else {
					unloadSound();
					postStartAnimation();
				}
				return true;
			}
		});
		
		foldSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (animating) {
					Log.e(TAG, "frame animation is already playing during media player callback event");
				} else {
					handler.removeMessages(MSG_PLAYER_PREPARE_TIMEOUT);
					
					// ready can already be true if the menu appeared before preparation finished;
					// the sound is then discarded instead of starting the animation.
					if (!ready) {
						Log.d(TAG, "folding sound loaded, starting frame animation");
						postStartAnimation();
						startSoundDelayed();
					} else {
						Log.d(TAG, "folding sound loaded but there is no need in it already");
						unloadSound();
					}
				}
			}
		});

		// Each playback releases its player as soon as it finishes.
		foldSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				Log.d(TAG, "folding sound finished");
				unloadSound();
			}
		});
		
		Log.d(TAG, "preparing folding sound...");
		// The timeout is queued before prepareAsync so a stalled prepare still leads to the
		// animation after 2500 ms; onPrepared and unloadSound remove it.
		handler.sendEmptyMessageDelayed(MSG_PLAYER_PREPARE_TIMEOUT, PLAYER_PREPARE_TIMEOUT);
		foldSoundPlayer.prepareAsync();
	}
	
	/**
	 * Resets every control to the splash state. The bonus button is only touched when enabled,
	 * because otherwise it stays INVISIBLE from onFinishInflate.
	 */
	private void showSplash() {
		ready = false;
		animating = false;
		splashTransformation.setVisibility(View.VISIBLE);
		splashLoadingText.clearAnimation();
		splashLoadingText.setVisibility(View.VISIBLE);
		splashPlayBackground.clearAnimation();
		splashPlayBackground.setVisibility(View.GONE);
		menuPlay.setVisibility(View.GONE);
		menuStore.clearAnimation();
		menuStore.setVisibility(View.GONE);
		menuAchievs.clearAnimation();
		menuAchievs.setVisibility(View.GONE);
		menuAbout.clearAnimation();
		menuAbout.setVisibility(View.GONE);
		musicToggle.clearAnimation();
		musicToggle.setVisibility(GONE);
		sfxToggle.clearAnimation();
		sfxToggle.setVisibility(GONE);
		
		if (getLevelManager().isBonusPackEnabled()) {
			menuBonus.clearAnimation();
			menuBonus.setVisibility(View.GONE);
		}
		
		splashLogo.clearAnimation();
		splashLogo.setVisibility(View.VISIBLE);
		Runnable startAnimation = new Runnable() {
			@Override
			public void run() {
				try {
					loadSound();
				} catch (Exception ex) {
					Log.e(TAG, "Can't load folding sound", ex);
					unloadSound();
					postStartAnimation();
				}
			}
		};
		// Without window focus the sound load is deferred to onWindowFocusChanged.
		if (hasWindowFocus()) {
			startAnimation.run();
		} else {
			Log.d(TAG, "no focus, will wait for it");
			doOnFocusChange = startAnimation;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The stored step runs once and is then cleared, so later focus changes do nothing.
		if (hasWindowFocus && doOnFocusChange != null) {
			doOnFocusChange.run();
			doOnFocusChange = null;
		}
	}
	
	private void onSplashAnimationStart() {
		post(new Runnable() {
			@Override
			public void run() {
				// inflate the rest of the views
				if (container.hasNonInflatedStubs()) {
					container.inflateAllScreens();
				}
			}
		});
	}

	private void doAutoSignGooglePlus() {
		// Fires only on the app's first start and at most once per screen instance.
		if (getActivity().isFirstStart() && !firstStartAutoSignInTriggered) {
			Log.d(TAG, "auto sign in after splash shown");
			firstStartAutoSignInTriggered = true;
			getActivity().beginUserInitiatedSignInWithoutAutoStart();
		}
	}
	
	private void onSplashAnimationEnd() {
		Log.d(TAG, "frame-by-frame animation finished, starting scale animation");
		doAutoSignGooglePlus();
		// Grows the play background from nothing to full size about its centre, with an overshoot.
		// Its end calls showMenu, which is how the splash path reaches the ready state.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(ANIMATION_DURATION);
		scale.setInterpolator(new OvershootInterpolator());
		scale.setFillAfter(true);
		scale.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation anim) {
				showMenu();
			}
		});
		splashPlayBackground.setVisibility(View.VISIBLE);
		splashPlayBackground.startAnimation(scale);
		
		// fade out and shift down 'Loading...' text
		TranslateAnimation translateDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1f);
		translateDown.setDuration(ANIMATION_DURATION);
		translateDown.setFillAfter(true);
		Animation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(ANIMATION_DURATION);
		fadeOut.setFillAfter(true);
		// Passing true makes the set's children share one interpolator.
		AnimationSet hideLoadingSet = new AnimationSet(true);
		hideLoadingSet.addAnimation(translateDown);
		hideLoadingSet.addAnimation(fadeOut);
		hideLoadingSet.setDuration(ANIMATION_DURATION);
		hideLoadingSet.setFillAfter(true);
		splashLoadingText.startAnimation(hideLoadingSet);

		// shift up action buttons
		TranslateAnimation translateUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f);
		translateUp.setInterpolator(new DecelerateInterpolator());
		translateUp.setDuration(ANIMATION_DURATION);
		translateUp.setFillAfter(true);
		menuAchievs.setVisibility(View.VISIBLE);
		menuAchievs.startAnimation(translateUp);
		menuStore.setVisibility(View.VISIBLE);
		menuStore.startAnimation(translateUp);
		menuAbout.setVisibility(View.VISIBLE);
		menuAbout.startAnimation(translateUp);
		
		// on Amazon devices the button animations are cleared once they end
		translateUp.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation anim) {
				if (getActivity().getMarketType() == MarketType.AMAZON) {
					Log.d(TAG, "button animation cleared");
					menuAchievs.clearAnimation();
					menuStore.clearAnimation();
					menuAbout.clearAnimation();
				}
			}
		});
		
		// shift down notes
		TranslateAnimation translateNoteDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		translateNoteDown.setInterpolator(new DecelerateInterpolator());
		translateNoteDown.setDuration(ANIMATION_DURATION);
		translateNoteDown.setFillAfter(true);
		musicToggle.setVisibility(View.VISIBLE);
		musicToggle.startAnimation(translateNoteDown);
		sfxToggle.setVisibility(View.VISIBLE);
		sfxToggle.startAnimation(translateNoteDown);
		
		if (getLevelManager().isBonusPackEnabled())
			animateMenuBonusButton();
	}

	private void animateMenuBonusButton() {
		// animate left to right
		TranslateAnimation translateFromTheLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translateFromTheLeft.setInterpolator(new DecelerateInterpolator());
		translateFromTheLeft.setDuration(ANIMATION_DURATION);
		translateFromTheLeft.setFillAfter(true);
		
		menuBonus.clearAnimation();
		menuBonus.setVisibility(View.VISIBLE);
		menuBonus.startAnimation(translateFromTheLeft);
	}
	
	@Override
	protected void onTransformationEnd() {
		super.onTransformationEnd();
		// Catches the case where showMenu skipped the bonus button because the screen was not
		// visible.
		if (getLevelManager().isBonusPackEnabled() && menuBonus.getVisibility() != VISIBLE)
			animateMenuBonusButton();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the end message, the deferred focus step and the loading listener, so nothing
		// continues the splash while paused; onResume restarts from showSplash or showMenu.
		handler.removeMessages(MSG_ANIMATION_FINISHED);
		doOnFocusChange = null;
		LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
		lvlManager.removeLevelsLoadingListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
		// The menu appears directly only if all screens are inflated and the levels are loaded;
		// otherwise the whole splash replays.
		if (!container.hasNonInflatedStubs() && lvlManager.isLoaded()) {
			showMenu();
		} else {
			showSplash();
		}
	}

	@Override
	public void onClick(View view) {
		// Taps before the menu is ready, including on the visible toggles, are dropped.
		if (!ready) {
			Log.w(TAG, "menu is not ready yet, button click ignored");
			return;
		}
		
		if (view.getId() == R.id.menu_play) {
			getSoundManager().play(R.raw.sound_button_click);
			
			Runnable action = new Runnable() {
				@Override
				public void run() {
					container.animateForwardTo(R.id.screen_packs);
				}
			};
			
			// The ad manager may show an interstitial and run the action itself; if nothing was
			// shown, the action runs immediately.
			boolean shown = getActivity().getAdManager().showStartupInterstitialAd(getActivity(), action);
			if (!shown)
				action.run();
			
		} else if (view.getId() == R.id.menu_store) {
			StoreScreen storeScreen = (StoreScreen) getActivity().getScreenContainer()
					.findScreenById(R.id.screen_store);
			// Lets the store screen return here when it is left.
			storeScreen.setPrevScreenId(R.id.screen_splash_menu);
			container.animateForwardTo(R.id.screen_store);
			
		} else if (view.getId() == R.id.menu_achievements) {
			getActivity().showAchievements();
			
		} else if (view.getId() == R.id.menu_about) {
			container.animateForwardTo(R.id.screen_about);
			
		} else if (view.getId() == R.id.menu_sound_toggle) {
			// ToggleButton flips its checked state before onClick runs, so isChecked already gives
			// the new value.
			boolean on = musicToggle.isChecked();
			getSoundManager().musicToggled(on);
		} else if (view.getId() == R.id.menu_sfx_toggle) {
			boolean on = sfxToggle.isChecked();
			getSettingsManager().setSfxToggled(on);
		} else if (view.getId() == R.id.menu_bonus_btn) {
			BonusLevelsScreen bonusLevelsScreen = (BonusLevelsScreen) getActivity().getScreenContainer()
					.findScreenById(R.id.screen_bonus_levels);
			bonusLevelsScreen.showSelf(R.id.screen_splash_menu);
		}
	}

	@Override
	public void onBackPressed() {
		DialogExitPromt dialog = DialogExitPromt.newInstance();
		dialog.show(getSupportFragmentTransaction(), DIALOG);
	}

	@Override
	public void onLoaded() {
		// The listener is removed first so only this notification continues the sequence, and the
		// rest is posted to this view's queue. If loading still reports not loaded, it is treated
		// as a failure: an error toast is shown and the activity is finished.
		final LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
		lvlManager.removeLevelsLoadingListener(this);
		post(new Runnable() {
			@Override
			public void run() {
				if (lvlManager.isLoaded()) {
					Log.d(TAG, "levels loaded, continue animation");
					onSplashAnimationEnd();
				} else {
					Log.e(TAG, "levels failed to load");
					Toast.makeText(getContext().getApplicationContext(), R.string.loading_error, Toast.LENGTH_LONG).show();
					getActivity().finish();
				}
			}
		});
	}
	
}
