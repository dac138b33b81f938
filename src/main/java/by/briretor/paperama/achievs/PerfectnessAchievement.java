/*
 * Unlocks when a level is solved at full progress with an opened-hint count below zero, as
 * reported by the level manager.
 */
package by.briretor.paperama.achievs;

import android.content.Context;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;

import com.fdgentertainment.paperama.R;

public class PerfectnessAchievement extends Achievement {
	@Override
	protected String getGoogleKey(Context context) {
		return context.getString(R.string.achievement_perfectness);
	}

	@Override
	public boolean onLevelSolved(PaperamaActivity activity, LevelInfo levelInfo, int progress, boolean executedWithHints) {
		final LevelManager lvlManager = LevelManager.getInstance(activity.getApplicationContext());
		
		final int openedHints = lvlManager.getLevelOpenedHints(levelInfo.getTag(), levelInfo.getNumber());
		// Both must hold: e.g. progress 100 with a count of -1 unlocks, while progress 99 or a
		// count of 0 does not.
		if (openedHints < 0 && progress >= 100) {
			unlock(activity);
			
			return true;
		}
		
		return false;
	}

	@Override
	public AchievementType getType() {
		return AchievementType.PERFECTNESS;
	}
}
