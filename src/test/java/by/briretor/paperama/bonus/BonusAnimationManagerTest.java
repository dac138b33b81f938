/*
 * Walks the bonus tile counter kept by SettingsManager through its rules. Each
 * updateTilesCanOpenCount earns one tile, and the animation is asked for only from five tiles on.
 * Opening a tile records it in the saved visibility array and spends one tile.
 */
package by.briretor.paperama.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import by.briretor.paperama.util.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BonusAnimationManagerTest {

	@Test
	public void tileCounts() {
		// Dropping the singleton makes SettingsManager be built anew, so the count starts from
		// nothing here.
		ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(BonusAnimationManager.hasTilesForAnimation(ctx));
		// Each first solve of a bonus level earns a tile; five force the animation.
		for (int earned = 1; earned <= 5; earned++) {
			BonusAnimationManager.updateTilesCanOpenCount(ctx);
			assertEquals(earned, BonusAnimationManager.getTilesForAnimation(ctx));
			assertTrue(BonusAnimationManager.hasTilesForAnimation(ctx));
			assertEquals(earned >= 5, BonusAnimationManager.needToShowTilesAnimation(ctx));
		}
		// An unknown tile changes nothing; an opened one is saved and spends a tile.
		BonusAnimationManager.setTileOpened(ctx, 20);
		assertNull(SettingsManager.getInstance(ctx).getBonusImageTilesVisibility());
		BonusAnimationManager.setTileOpened(ctx, 19);
		assertEquals(1, SettingsManager.getInstance(ctx).getBonusImageTilesVisibility()[19]);
		// Five earned minus the one opened; the rejected index 20 spent none.
		assertEquals(4, BonusAnimationManager.getTilesForAnimation(ctx));
	}
}
