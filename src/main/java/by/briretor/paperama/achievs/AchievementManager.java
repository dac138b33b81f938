/*
 * Routes game events to a fixed list of achievements. After a non-tutorial level is solved, each
 * still-locked achievement checks its own condition; on sign-in, each one may resend a pending
 * unlock. At most one dialog is shown per solved level, for the first achievement in array order
 * that unlocked; any others that unlock on the same level do so without a dialog.
 */
package by.briretor.paperama.achievs;

import android.content.Context;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.ParentActivity;
import by.briretor.paperama.dialog.DialogAchievement;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

public class AchievementManager {
	private static final String TAG = AchievementManager.class.getSimpleName();
	
	/**
	 * Array order decides which achievement's dialog wins when several unlock on the same level.
	 */
	private static final Achievement[] ACHIEVEMENTS = {
		new FlawlessGameAchievement(),
		new PerfectnessAchievement(),
		new PrenticeAchievement(),
		new MasterAchievement(),
		new ExpertAchievement()};
	
	public static void onSignIn(ParentActivity activity) {
		for (Achievement achiev : ACHIEVEMENTS) {
			achiev.onSignIn(activity);
		}
	}
	
	/**
	 * A tutorial level is in the first pack with a number below 3, so numbers 0 to 2 are skipped
	 * and 3 counts.
	 */
	private static boolean isTutorialLevel(Context context, LevelInfo levelInfo) {
		if (levelInfo != null) {
			final String welcomeTag = context.getString(R.string.packs_box_levels_tag_first);
			if (welcomeTag.equals(levelInfo.getTag())) {
				if (levelInfo.getNumber() < 3) {
					return true;
				}
			}
			
			return false;
		}
		
		// a missing level is treated like a tutorial level
		return true;
	}
	
	public static void onLevelSolved(PaperamaActivity activity, LevelInfo levelInfo, int progress, boolean executedWithHints) {
		// Returning here also keeps a null levelInfo away from subclasses that call getTag on it.
		if (isTutorialLevel(activity.getApplicationContext(), levelInfo)) {
			Log.d(TAG, "level was tutorial");
			
			return;
		}

		final Context context = activity.getApplicationContext();
		DialogAchievement daFragment = null;
		
		for (Achievement achiev : ACHIEVEMENTS) {
			if (achiev.isUnlocked(context)) {
				continue;
			}
			
			boolean unlocked = achiev.onLevelSolved(activity, levelInfo, progress, executedWithHints);
			if (unlocked && daFragment == null) {
				daFragment = DialogAchievement.newInstance(achiev.getType());
			}
		}

		if (daFragment != null) {
			daFragment.show(activity.getSupportFragmentManager(), "achievement_dialog");
		}
	}
}
