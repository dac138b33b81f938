/*
 * Checks each achievement's unlock rule against the real level packs. Stars are written straight
 * into the shared LevelManager by the solve helper, and then an achievement's onLevelSolved is
 * asked whether the reported solve unlocks it. Each test first calls Game.reset, creates a new
 * activity and waits until the packs are loaded. The last test reports through AchievementManager
 * instead, so one solve is offered to several achievements at once.
 */
package by.briretor.paperama.achievs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import by.briretor.paperama.Game;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;

import com.fdgentertainment.paperama.R;

/** The rules of the five achievements, on the real level packs. */
@RunWith(RobolectricTestRunner.class)
public class AchievementRulesTest {

	private PaperamaActivity activity;
	private LevelManager levels;

	@Before
	public void loadLevels() {
		Game.reset();
		activity = Robolectric.buildActivity(PaperamaActivity.class).create().get();
		levels = LevelManager.getInstance(activity);
		// Level lists are read from the manager, so nothing may run before the packs have finished
		// loading.
		Game.until(levels::isLoaded);
	}

	@Test
	public void flawlessGameNeedsThreeStarsOnEveryLevelOfThePack() {
		List<LevelInfo> pack = pack(R.string.packs_box_levels_tag_second);
		solve(pack, 3);
		// One level short of three stars, here the pack's last, blocks the whole pack, even though
		// the solve reported below is of the first level.
		levels.setStars(pack.get(pack.size() - 1), 2);
		Achievement flawless = new FlawlessGameAchievement();
		assertFalse(flawless.onLevelSolved(activity, pack.get(0), 100, false));
		levels.setStars(pack.get(pack.size() - 1), 3);
		assertTrue(flawless.onLevelSolved(activity, pack.get(0), 100, false));
		assertTrue(flawless.isUnlocked(activity));
	}

	@Test
	public void perfectnessNeedsAFullCoverWithoutAnOpenedHint() {
		List<LevelInfo> pack = pack(R.string.packs_box_levels_tag_third);
		Achievement perfectness = new PerfectnessAchievement();
		assertFalse(perfectness.onLevelSolved(activity, pack.get(0), 99, false));
		// Level number 1 gets an opened hint (0, where an unopened level reads -1 in
		// LevelRulesTest), so even a full cover of 100 fails there; level 2 has none and passes.
		levels.setLevelOpenedHints(pack.get(0).getTag(), 1, 0);
		assertFalse(perfectness.onLevelSolved(activity, pack.get(0), 100, true));
		assertTrue(perfectness.onLevelSolved(activity, pack.get(1), 100, false));
	}

	@Test
	public void prenticeMasterAndExpertNeedEveryLevelOfTheirOwnPackSolved() {
		Achievement[] achievements = { new PrenticeAchievement(), new MasterAchievement(), new ExpertAchievement() };
		int[] tags = { R.string.packs_box_levels_tag_first, R.string.packs_box_levels_tag_second,
				R.string.packs_box_levels_tag_third };
		LevelInfo other = pack(R.string.packs_box_levels_tag_fourth).get(0);
		for (int i = 0; i < achievements.length; i++) {
			List<LevelInfo> pack = pack(tags[i]);
			solve(pack.subList(0, pack.size() - 1), 1);
			assertFalse(achievements[i].onLevelSolved(activity, pack.get(0), 100, false));
			levels.setStars(pack.get(pack.size() - 1), 1);
			// The pack is complete now, but a solve reported from the fourth pack still unlocks
			// nothing: only a solve in the achievement's own pack counts.
			assertFalse(achievements[i].onLevelSolved(activity, other, 100, false));
			assertTrue(achievements[i].onLevelSolved(activity, pack.get(0), 100, false));
		}
	}

	@Test
	public void tutorialLevelsUnlockNothingAndALaterSolveUnlocksEveryAchievementItMeets() {
		List<LevelInfo> welcome = pack(R.string.packs_box_levels_tag_first);
		solve(welcome, 3);
		// All stars are already set, yet the solve of the second welcome level leaves everything
		// locked; the third level's solve meets flawless, perfectness and prentice together, while
		// master stays locked with the second pack unsolved.
		AchievementManager.onLevelSolved(activity, welcome.get(1), 100, false);
		assertFalse(new FlawlessGameAchievement().isUnlocked(activity));
		assertFalse(new PerfectnessAchievement().isUnlocked(activity));
		assertFalse(new PrenticeAchievement().isUnlocked(activity));
		AchievementManager.onLevelSolved(activity, welcome.get(2), 100, false);
		assertTrue(new FlawlessGameAchievement().isUnlocked(activity));
		assertTrue(new PerfectnessAchievement().isUnlocked(activity));
		assertTrue(new PrenticeAchievement().isUnlocked(activity));
		assertFalse(new MasterAchievement().isUnlocked(activity));
	}

	private List<LevelInfo> pack(int tagId) {
		return levels.getLevelPackInfo(activity.getString(tagId)).getLevels();
	}

	/**
	 * Writes the stars directly, without folding anything.
	 */
	private void solve(List<LevelInfo> pack, int stars) {
		for (LevelInfo level : pack) {
			levels.setStars(level, stars);
		}
	}
}
