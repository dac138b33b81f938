package by.briretor.paperama;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import by.briretor.paperama.achievs.AchievementManager;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.state.StateManager;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Holds the sign-in to the games service. A start signs in by itself only when the player has
 * signed in before and has not signed out since.
 */
public class ParentActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks {

	private static final String TAG = ParentActivity.class.getSimpleName();

	private GoogleApiClient gamesClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gamesClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (SettingsManager.getInstance(getApplicationContext()).isAutoSignInAllowed()) {
			gamesClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		gamesClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "signed in");
		AchievementManager.onSignIn(this);
		// The cloud save is merged into the local progress, so it waits for the levels.
		final LevelManager lvlManager = LevelManager.getInstance(getApplicationContext());
		if (lvlManager.isLoaded()) {
			StateManager.load(this);
		} else {
			lvlManager.addLevelsLoadingListener(new LevelManager.LevelsLoadingListener() {
				@Override
				public void onLoaded() {
					lvlManager.removeLevelsLoadingListener(this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							StateManager.load(ParentActivity.this);
						}
					});
				}
			});
		}
	}

	public boolean isSignedIn() {
		return gamesClient != null && gamesClient.isConnected();
	}

	public GoogleApiClient getGamesClient() {
		return gamesClient;
	}

	public MarketType getMarketType() {
		return MarketType.GOOGLE_PLAY;
	}

	public void unlockAchievement(String achievementId) {
		Games.Achievements.unlock(gamesClient, achievementId);
	}

	/**
	 * The player's own sign-in: later starts sign in by themselves.
	 */
	public void beginUserInitiatedSignIn() {
		SettingsManager.getInstance(getApplicationContext()).setAutoSignInAllowed(true);
		gamesClient.connect();
	}

	/**
	 * The first start's one automatic sign-in; it leaves later starts as they were.
	 */
	public void beginUserInitiatedSignInWithoutAutoStart() {
		gamesClient.connect();
	}

	public void signOut() {
		SettingsManager.getInstance(getApplicationContext()).setAutoSignInAllowed(false);
		gamesClient.disconnect();
	}
}
