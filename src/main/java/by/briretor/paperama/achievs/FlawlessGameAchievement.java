/*
 * Unlocks when every level in the pack of the solved level has three or more stars; unlike the
 * single-pack achievements, it checks whichever pack was just solved.
 */
package by.briretor.paperama.achievs;

import android.content.Context;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class FlawlessGameAchievement extends Achievement {
	@Override
	protected String getGoogleKey(Context context) {
		return context.getString(R.string.achievement_flawless_game);
	}

	@Override
	public boolean onLevelSolved(PaperamaActivity activity, LevelInfo levelInfo, int progress, boolean executedWithHints) {
		final LevelManager lvlManager = LevelManager.getInstance(activity.getApplicationContext());
		
		String levelTag = levelInfo.getTag();
		// The pack comes from the solved level's tag, so one fully starred pack of any kind is
		// enough.
		List<LevelInfo> levels = lvlManager.getLevelPackInfo(levelTag).getLevels();
		
		boolean allLevelsSolved = true;
		for (LevelInfo lvl : levels) {
			// One level below 3 stars ends the scan early.
			if (lvl.getStars() < 3) {
				allLevelsSolved = false;
				break;
			}
		}
		
		if (allLevelsSolved) {
			unlock(activity);
			
			return true;
		}
		
		return false;
	}

	@Override
	public AchievementType getType() {
		return AchievementType.FLAWLESS_GAME;
	}
}
