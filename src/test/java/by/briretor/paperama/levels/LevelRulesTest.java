/*
 * Checks LevelParser on hand-written JSON and what stars set through LevelManager open. A level
 * parses only with a non-empty name, points that have both coordinates and folds that have both an
 * origin and a direction; otherwise getLevel gives null. The second test reads the real packs: 24
 * levels in each of the four, 20 in the bonus pack.
 */
package by.briretor.paperama.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.briretor.paperama.Game;

import com.fdgentertainment.paperama.R;

/** Reading level files, and the unlocks that solving levels brings. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	/**
	 * Three corners make a triangle; each fold has an origin on the paper and a direction.
	 */
	private static final String POINTS = "\"points\":[{\"x\":0,\"y\":0},{\"x\":1,\"y\":0},{\"x\":1,\"y\":1}]";
	private static final String FOLDS = "\"folds\":[{\"origin\":{\"x\":0.5,\"y\":0.5},\"direction\":{\"x\":1,\"y\":-1}}]";

	@Test
	public void aLevelFileNeedsItsNamePointsAndFolds() {
		LevelData level = LevelParser.getLevel("{\"name\":\"Triangle 1\"," + POINTS + "," + FOLDS
				+ ",\"innerMultiplicator\":1.5,\"disableOuterReduction\":true}");
		assertEquals("Triangle 1", level.getNameKey());
		assertEquals(3, level.getPoints().length);
		assertEquals(1, level.getFolds().length);
		assertEquals(-1f, level.getFolds()[0].direction.y, 0);
		assertEquals(1.5f, level.getInnerMultiplicator(), 0);
		// No outerMultiplicator was given, so it reads -1; disableInnerReduction, also absent,
		// reads false.
		assertEquals(-1f, level.getOuterMultiplicator(), 0);
		assertTrue(level.isDisableOuterReduction());
		assertFalse(level.isDisableInnerReduction());

		assertNull(LevelParser.getLevel("not json"));
		// Each null case drops or breaks one required part: no name, an empty name, no points, a
		// point without y, no folds, a fold without direction.
		assertNull(LevelParser.getLevel("{" + POINTS + "," + FOLDS + "}"));
		assertNull(LevelParser.getLevel("{\"name\":\"\"," + POINTS + "," + FOLDS + "}"));
		assertNull(LevelParser.getLevel("{\"name\":\"a\"," + FOLDS + "}"));
		assertNull(LevelParser.getLevel("{\"name\":\"a\",\"points\":[{\"x\":0}]," + FOLDS + "}"));
		assertNull(LevelParser.getLevel("{\"name\":\"a\"," + POINTS + "}"));
		assertNull(LevelParser.getLevel("{\"name\":\"a\"," + POINTS
				+ ",\"folds\":[{\"origin\":{\"x\":0.5,\"y\":0.5}}]}"));
	}

	@Test
	public void starsOpenTheirPackAndTheBonusButNoLevelPastThePack() {
		Game.reset();
		Context app = RuntimeEnvironment.getApplication();
		LevelManager levels = LevelManager.getInstance(app);
		levels.load();
		Game.until(levels::isLoaded);
		String technics = app.getString(R.string.packs_box_levels_tag_third);
		String bonus = app.getString(R.string.packs_box_levels_tag_bonus_1);
		for (int id : new int[] { R.string.packs_box_levels_tag_first, R.string.packs_box_levels_tag_second,
				R.string.packs_box_levels_tag_third, R.string.packs_box_levels_tag_fourth }) {
			assertEquals(24, levels.getLevelsCount(app.getString(id)));
		}
		assertEquals(20, levels.getLevelsCount(bonus));
		assertFalse(levels.isPackEnabled(technics));

		// Two stars on the pack's last level, 24, enable the pack and the bonus pack, but open
		// neither its level 2 nor a level 25 the pack doesn't have.
		levels.setLevelStars(technics, 24, 2);
		assertTrue(levels.getLevelPackInfo(technics).isEnabled());
		assertTrue(levels.isBonusPackEnabled());
		assertFalse(levels.isLevelEnabled(technics, 25));
		assertFalse(levels.isLevelEnabled(technics, 2));
		// Stars alone open no hint: the level still reads -1.
		assertEquals(-1, levels.getLevelOpenedHints(technics, 24));
	}
}
