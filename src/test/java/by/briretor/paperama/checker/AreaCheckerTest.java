/*
 * Feeds a NativeAreaChecker known pictures and checks what it reports. The pattern path sets the
 * outline to match, and each recalculate with paper paths yields three counts: outline pixels,
 * outline pixels left uncovered, and paper pixels outside the outline. These reach the listener
 * and getProgress. The private pixel count is reached by reflection on a small bitmap, and native
 * graphics mode makes the paths rasterise into real pixels.
 */
package by.briretor.paperama.checker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import by.briretor.paperama.Game;

/** The native area checker counts the outline and the wrong pixels of known pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaCheckerTest {

	private static Path square(int left, int top, int side) {
		Path path = new Path();
		path.addRect(left, top, left + side, top + side, Path.Direction.CW);
		return path;
	}

	@Test
	public void countsTheOutlineTheUncoveredAndTheStrayPixels() {
		NativeAreaChecker checker = new NativeAreaChecker();
		int[] heard = new int[3];
		checker.setAreaCheckListener((pattern, inner, outer) -> {
			heard[0] = pattern;
			heard[1] = inner;
			heard[2] = outer;
		});
		checker.onSizeChanged(100, 100);
		// A 40 px square outline, and paper over its right half and as much again beside it.
		checker.setPatternPath(square(20, 20, 40));
		checker.calculatePattern();
		Path paper = new Path();
		paper.addRect(40, 20, 80, 60, Path.Direction.CW);
		// The square spans 20 to 60 on both axes, 40 x 40 = 1600 pixels; the paper spans x 40 to
		// 80, so 20 x 40 = 800 of the square stay uncovered and the 800 past x = 60 lie outside
		// it.
		checker.recalculate(Collections.singletonList(paper));
		// Results come through the listener, so the expected pattern count is waited for before
		// the triple is compared.
		Game.until(() -> heard[0] == 1600);
		assertArrayEquals(new int[] { 1600, 800, 800 }, heard);

		// Paper exactly matching the outline leaves nothing uncovered and nothing outside.
		checker.recalculate(Collections.singletonList(square(20, 20, 40)));
		Game.until(() -> heard[1] == 0);
		assertArrayEquals(new int[] { 1600, 0, 0 }, checker.getProgress());
		checker.destroy();
	}

	@Test
	public void calculateCountsPixelsAtLeastHalfLit() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.BLACK);
		bitmap.setPixel(1, 1, Color.WHITE);
		bitmap.setPixel(2, 2, Color.RED);
		bitmap.setPixel(3, 3, 0xff909090);
		bitmap.setPixel(4, 4, 0xff404040);
		Method calculate = NativeAreaChecker.class.getDeclaredMethod("calculate", Bitmap.class);
		calculate.setAccessible(true);
		NativeAreaChecker checker = new NativeAreaChecker();
		// The black background counts for nothing; of the four coloured pixels, three are expected
		// to reach the half-lit mark.
		assertEquals(3, calculate.invoke(checker, bitmap));
		checker.destroy();
	}
}
