/*
 * Tracks whether one achievement is unlocked, stored as booleans in a private SharedPreferences
 * file, and forwards unlocks to the signed-in game service through the activity. Subclasses decide
 * in onLevelSolved when to call unlock. unlock records the permanent flag once, then either sends
 * the achievement right away or marks it as pending under a second key. onSignIn later resends any
 * pending achievement, so an unlock made while signed out is not lost.
 */
package by.briretor.paperama.achievs;

import android.content.Context;
import android.content.SharedPreferences;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.ParentActivity;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.util.Log;

public abstract class Achievement {
	private static final String ACHIEVS_PREF = "achiv_pref";
	private static final String TAG = Achievement.class.getSimpleName();

	/**
	 * Both keys are built from the runtime subclass name, e.g. ExpertAchievement_key and
	 * ExpertAchievement_local_key, so renaming a subclass orphans its stored state.
	 */
	private String getLocalKey() {
		return this.getClass().getSimpleName() + "_local_key";
	}

	private String getUnlockKey() {
		return this.getClass().getSimpleName() + "_key";
	}
	
	public boolean isUnlocked(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(ACHIEVS_PREF, Context.MODE_PRIVATE);
		return prefs.getBoolean(getUnlockKey(), false);
	}

	protected void unlock(PaperamaActivity activity) {
		unlock(activity, getUnlockKey(), getLocalKey(), getGoogleKey(activity.getApplicationContext()));
	}
	
	private void unlock(PaperamaActivity activity, String key, String localUnlockKey, String googleKey) {
		SharedPreferences prefs = activity.getSharedPreferences(ACHIEVS_PREF, Context.MODE_PRIVATE);
		
		// Returning early keeps a second unlock from resending to the service or touching the
		// pending flag.
		if (prefs.getBoolean(key, false)) {
			Log.d(TAG, key + " already unlocked");
			
			return;
		}

		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(key, true);
		ed.commit();
		
		tryToSendAchievementToGoogle(activity, localUnlockKey, googleKey);
	}
	
	private void tryToSendAchievementToGoogle(ParentActivity activity, String localUnlockKey, String googleKey) {
		SharedPreferences prefs = activity.getSharedPreferences(ACHIEVS_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		
		if (activity.isSignedIn()) {
			Log.d(TAG, localUnlockKey + " unlocked, user was signed in");
			
			activity.unlockAchievement(googleKey);
			// Clearing the pending flag stops onSignIn from sending this achievement again.
			ed.putBoolean(localUnlockKey, false);
		} else {
			Log.d(TAG, localUnlockKey + " unlocked localy, user wasn't signed in");
			
			ed.putBoolean(localUnlockKey, true);
		}

		ed.commit();
	}
	
	public void onSignIn(ParentActivity activity) {
		Context context = activity.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(ACHIEVS_PREF, Context.MODE_PRIVATE);
		
		if (prefs.getBoolean(getLocalKey(), false)) {
			tryToSendAchievementToGoogle(activity, getLocalKey(), getGoogleKey(context));
		}
	}
	
	public abstract boolean onLevelSolved(PaperamaActivity activity, LevelInfo levelInfo, int progress, boolean executedWithHints);
	protected abstract String getGoogleKey(Context context);
	public abstract AchievementType getType();
}
