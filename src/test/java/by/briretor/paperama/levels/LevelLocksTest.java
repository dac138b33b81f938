/*
 * Checks the unlock chain held by the LevelManager singleton. A solved level opens the one after
 * it, and a fully solved pack opens the next pack and the bonus pack once unlockNextPackIfNeeded
 * runs. Loading twice must not list any pack twice. Each test begins with Game.reset, a load and a
 * wait for isLoaded.
 */
package by.briretor.paperama.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.briretor.paperama.Game;

import com.fdgentertainment.paperama.R;

/** The locks that the packs screen and the levels grid show. */
@RunWith(RobolectricTestRunner.class)
public class LevelLocksTest {

	private LevelManager levels;
	private String welcome, animals, technics, bonus;

	@Before
	public void load() {
		Game.reset();
		Context app = RuntimeEnvironment.getApplication();
		welcome = app.getString(R.string.packs_box_levels_tag_first);
		animals = app.getString(R.string.packs_box_levels_tag_second);
		technics = app.getString(R.string.packs_box_levels_tag_third);
		bonus = app.getString(R.string.packs_box_levels_tag_bonus_1);
		levels = LevelManager.getInstance(app);
		levels.load();
		Game.until(levels::isLoaded);
	}

	@Test
	public void aLoadRunTwiceListsEachPackOnce() {
		Game.reset();
		LevelManager again = LevelManager.getInstance(RuntimeEnvironment.getApplication());
		AtomicInteger loads = new AtomicInteger();
		// The listener is added before the loads, so each finished load counts once.
		again.addLevelsLoadingListener(loads::incrementAndGet);
		again.load();
		again.load();
		// Both loads must report before the lists are counted: four packs and one bonus pack, none
		// doubled.
		Game.until(() -> loads.get() == 2);
		assertEquals(4, again.getLevelPacks().size());
		assertEquals(1, again.getBonusLevelPacks().size());
	}

	@Test
	public void aSolvedLevelOpensOnlyTheNextOne() {
		assertTrue(levels.getLevelInfo(welcome, 1).isAvailable());
		assertFalse(levels.getLevelInfo(welcome, 2).isAvailable());
		levels.setLevelStars(welcome, 1, 1);
		assertTrue(levels.getLevelInfo(welcome, 2).isAvailable());
		assertTrue(levels.isLevelEnabled(welcome, 2));
		assertFalse(levels.getLevelInfo(welcome, 3).isAvailable());
		// Bonus levels are outside this chain: level 5 is open with no bonus level solved.
		assertTrue(levels.isLevelEnabled(bonus, 5));
	}

	@Test
	public void aSolvedPackOpensTheNextPackAndTheBonus() {
		assertTrue(levels.getLevelPackInfo(welcome).isEnabled());
		assertFalse(levels.getLevelPackInfo(animals).isEnabled());
		assertFalse(levels.isBonusPackEnabled());
		int count = levels.getLevelsCount(welcome);
		for (int i = 1; i < count; i++) {
			levels.setLevelStars(welcome, i, 1);
		}
		// With the pack's last level still unsolved, the check opens nothing.
		levels.unlockNextPackIfNeeded();
		assertFalse(levels.getLevelPackInfo(animals).isEnabled());

		levels.setLevelStars(welcome, count, 1);
		levels.unlockNextPackIfNeeded();
		assertTrue(levels.getLevelPackInfo(animals).isEnabled());
		// Only the new pack's first level opens, and technics still waits for animals.
		assertTrue(levels.getLevelInfo(animals, 1).isAvailable());
		assertFalse(levels.getLevelInfo(animals, 2).isAvailable());
		assertTrue(levels.isBonusPackEnabled());
		assertFalse(levels.getLevelPackInfo(technics).isEnabled());
	}
}
