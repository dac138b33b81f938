/*
 * Feeds fixed cover figures through ProgressCalculator.calculateProgress on a small and a big
 * screen and checks the percentages, then checks GameResultCalculator's star thresholds. The
 * screen size sits in a static field, so it is cleared before and after each test.
 */
package by.briretor.paperama.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import by.briretor.paperama.util.GameResultCalculator.GameResult;

/** The score of a cover and the stars it earns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScoreRulesTest {

	private WindowManager windows;

	/** The screen size is measured once per process; each test measures its own screen. */
	@Before
	@After
	public void measureAgain() throws Exception {
		Field size = ProgressCalculator.class.getDeclaredField("sScreenSize");
		size.setAccessible(true);
		// The field is static, so the owner is null; -1 makes the next call measure again.
		size.setFloat(null, -1F);
		windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Only the pattern and mistake counts, the reduction switch and the multiplicator vary; the
	 * other arguments stay fixed.
	 */
	private int progress(int pattern, int inner, int outer, boolean noInner, float innerMultiplicator) {
		return ProgressCalculator.calculateProgress(windows, 100, pattern, inner, outer, noInner, false, -1,
				innerMultiplicator);
	}

	@Test
	public void aSmallScreenScoresLinearlyFrom75AndSquaredBelow() {
		assertFalse(ProgressCalculator.isBigScreen(windows));
		assertEquals(0, progress(0, 0, 0, false, -1));
		assertEquals(100, progress(4000, 0, 0, false, -1));
		// 0.875 and 0.8125 covered: linear, rounded up.
		assertEquals(88, progress(4000, 300, 200, false, -1));
		assertEquals(82, progress(4000, 750, 0, false, -1));
		// 0.5 covered: squared.
		assertEquals(25, progress(4000, 0, 2000, false, -1));
		// More wrong pixels than the pattern has gives 0, not a negative score.
		assertEquals(0, progress(4000, 5000, 0, false, -1));
		// A small outline weighs its mistakes less: 640 wrong of 1875 count as 412, unless the
		// reduction is off or the level's multiplicator raises them.
		assertEquals(79, progress(1875, 640, 0, false, -1));
		// Counting all 640: 1 − 640/1875 ≈ 0.659, squared ≈ 0.434, so 43.
		assertEquals(43, progress(1875, 640, 0, true, -1));
		// 640 × 1.5 = 960 wrong leaves 0.488, squared ≈ 0.238, so 24.
		assertEquals(24, progress(1875, 640, 0, true, 1.5f));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void aBigScreenSquaresBelow95() {
		assertTrue(ProgressCalculator.isBigScreen(windows));
		// 500 of 4000 wrong leaves 0.875, below 0.95, so it is squared: about 0.766, so 77.
		assertEquals(77, progress(4000, 500, 0, false, -1));
		// 100 wrong leaves 0.975, scored linearly as 97.5 and rounded up to 98.
		assertEquals(98, progress(4000, 100, 0, false, -1));
	}

	@Test
	public void starsNeed80And90And97() {
		// Each pair of checks sits on either side of a threshold.
		assertEquals(GameResult.FAIL, GameResultCalculator.getGameResult(79));
		assertEquals(GameResult.OK, GameResultCalculator.getGameResult(80));
		assertEquals(GameResult.OK, GameResultCalculator.getGameResult(89));
		assertEquals(GameResult.GOOD, GameResultCalculator.getGameResult(90));
		assertEquals(GameResult.GOOD, GameResultCalculator.getGameResult(96));
		assertEquals(GameResult.AWESAME, GameResultCalculator.getGameResult(97));
	}
}
