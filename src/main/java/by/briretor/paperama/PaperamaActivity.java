/*
 * Builds the game's parts in onCreate and forwards each Android lifecycle step to them. It reads
 * and clears the first-start flag, inflates the screen container, loads the levels and starts the
 * menu music. It then creates the ad, in-app purchase and statistics managers, and later callbacks
 * reach the same objects in start/stop, resume/pause and destroy pairs. Back presses and activity
 * results go first to the ad and in-app managers, and only unclaimed ones reach the screens.
 * Getters expose the shared managers to screens and dialogs.
 */
package by.briretor.paperama;

import android.content.Intent;
import android.os.Bundle;

import by.briretor.paperama.ad.AdManager;
import by.briretor.paperama.ad.AdManagerFactory;
import by.briretor.paperama.comics.ComicsManager;
import by.briretor.paperama.dialog.ActivityGameWin;
import by.briretor.paperama.dialog.DialogSignIn;
import by.briretor.paperama.iab.AbstractInAppManager;
import by.briretor.paperama.iab.InAppManager;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.GameScreen;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.screen.ScreenContainer;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.statistics.StatisticsFacade;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;
import com.google.android.gms.games.Games;

/**
 * The launcher activity: holds the screens and hands each lifecycle step to the game's parts.
 */
public class PaperamaActivity extends ParentActivity {

	/**
	 * Request code for the games service's achievements screen; onActivityResult has no branch for
	 * it, so that result goes only to super.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 1080;

	private ScreenContainer screenContainer;
	private SoundManager soundManager;
	private AdManager adManager;
	private AbstractInAppManager inAppManager;
	private StatisticsFacade statistics;
	private boolean firstStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first start lasts the whole first run; the next start is not a first one.
		SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
		firstStart = settings.isFirstStart();
		settings.setFirstStart(false);

		setContentView(R.layout.main);
		screenContainer = (ScreenContainer) findViewById(R.id.screen_container);
		screenContainer.setActivity(this);
		ComicsManager.setContext(getApplicationContext());
		LevelManager.getInstance(getApplicationContext()).load();

		soundManager = SoundManager.getInstance(this);
		soundManager.create();
		soundManager.startMenuMusic();

		adManager = AdManagerFactory.newAdManager(this);
		adManager.onCreate(this);
		inAppManager = new InAppManager(this);
		inAppManager.setup();
		statistics = new StatisticsFacade(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		adManager.onStart(this);
		statistics.startSession(this);
	}

	@Override
	protected void onStop() {
		// The managers stop before super.onStop, the reverse of onStart, where super runs first.
		adManager.onStop(this);
		statistics.endSession(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenContainer.onResume();
		adManager.onResume(this);
		// Music resumes only when the player has it toggled on, while onPause always pauses it.
		if (SettingsManager.getInstance(getApplicationContext()).isMusicToggled()) {
			soundManager.resume();
		}
	}

	@Override
	protected void onPause() {
		screenContainer.onPause();
		adManager.onPause(this);
		soundManager.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		screenContainer.onDestroy();
		adManager.onDestroy(this);
		inAppManager.destroy();
		soundManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The ad manager gets the first chance at Back; only when it returns false does the
		// visible screen handle it.
		if (!adManager.onBackPressed()) {
			screenContainer.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase results are claimed by the in-app manager and stop here; all other results go
		// to super and then to the win-dialog check.
		if (inAppManager.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityGameWin.GAME_WIN_REQUEST_CODE) {
			// The win dialog's three result codes map to the game screen's restart, levels and
			// next handlers; any other code, such as a plain cancel, does nothing.
			GameScreen gameScreen = (GameScreen) screenContainer.findScreenById(R.id.screen_game);
			switch (resultCode) {
			case ActivityGameWin.GAME_WIN_RESULT_CODE_RESTART:
				gameScreen.onDialogGameWinRestartSelected();
				break;
			case ActivityGameWin.GAME_WIN_RESULT_CODE_LEVELS:
				gameScreen.onDialogGameWinMenuSelected();
				break;
			case ActivityGameWin.GAME_WIN_RESULT_CODE_NEXT:
				gameScreen.onDialogGameWinNextSelected();
				break;
			}
		}
	}

	public ScreenContainer getScreenContainer() {
		return screenContainer;
	}

	public AdManager getAdManager() {
		return adManager;
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public StatisticsFacade getStatistics() {
		return statistics;
	}

	public AbstractInAppManager getInAppManager() {
		return inAppManager;
	}

	public void startPurchaseHints(int skuResId) {
		// Resolves the SKU from a string resource and delegates to the String overload.
		startPurchaseHints(getString(skuResId));
	}

	public void startPurchaseHints(String sku) {
		inAppManager.startPurchase(sku);
	}

	/**
	 * Signed in, the games service's achievements screen; signed out, the offer to sign in.
	 */
	public void showAchievements() {
		if (isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getGamesClient()), REQUEST_ACHIEVEMENTS);
		} else {
			DialogSignIn.newInstance().show(getSupportFragmentManager().beginTransaction(), Screen.DIALOG);
		}
	}
}
