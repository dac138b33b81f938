/*
 * Unlocks once every level of the third pack has at least one star, checked only when the solved
 * level itself belongs to that pack.
 */
package by.briretor.paperama.achievs;

import android.content.Context;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class ExpertAchievement extends Achievement {
	@Override
	protected String getGoogleKey(Context context) {
		return context.getString(R.string.achievement_origami_expert);
	}

	@Override
	public AchievementType getType() {
		return AchievementType.EXPERT;
	}

	@Override
	public boolean onLevelSolved(PaperamaActivity activity, LevelInfo levelInfo, int progress, boolean executedWithHints) {
		Context context = activity.getApplicationContext();

		String levelTag = levelInfo.getTag();
		String thirdLevelPackTag = context.getString(R.string.packs_box_levels_tag_third);

		// Levels in other packs cannot change this pack's stars, so the scan is skipped for them.
		if (thirdLevelPackTag.equals(levelTag)) {
			final LevelManager lvlManager = LevelManager.getInstance(context);
			List<LevelInfo> levels = lvlManager.getLevelPackInfo(levelTag).getLevels();
			
			boolean allLevelsSolved = true;
			for (LevelInfo lvl : levels) {
				if (lvl.getStars() < 1) {
					allLevelsSolved = false;
					break;
				}
			}
			
			// An empty level list leaves allLevelsSolved true and unlocks immediately; returning
			// true lets the manager show the dialog.
			if (allLevelsSolved) {
				unlock(activity);
				
				return true;
			}
		}
		
		return false;
	}
}
