/*
 * Builds each illustration and bonus image activity with Robolectric, where
 * ShadowAndroidApplication keeps the listener passed to initialize instead of starting libGDX. The
 * helpers read that listener as a GdxGame and reach its private fields, including its
 * ActivityBridge, through ReflectionHelpers. The tests check what the intent extras set, the
 * bridge's strings and volume, and that hide() finishes the activity. For the bonus image they
 * also check that a tile callback writes back to SettingsManager.
 */
package by.briretor.paperama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import by.briretor.paperama.illustration.ActivityBridge;
import by.briretor.paperama.illustration.BirdsGdxGame;
import by.briretor.paperama.illustration.CallbackBridge;
import by.briretor.paperama.illustration.DragonBonusImage;
import by.briretor.paperama.illustration.FoxGdxGame;
import by.briretor.paperama.illustration.GdxGame;
import by.briretor.paperama.illustration.HeronGdxGame;
import by.briretor.paperama.illustration.OwlGdxGame;
import by.briretor.paperama.util.SettingsManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.fdgentertainment.paperama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scene activities under the AndroidApplication shadow: the scene, its state, skip and volume,
 * the bridge's strings, hide() and the tile callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneActivitiesTest {

	@Before
	public void freshSettings() {
		// Each test runs with a new Robolectric application; dropping the singleton makes
		// getInstance build settings for that application.
		ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
	}

	/**
	 * The shadow's listener is set only if create() reached initialize; otherwise the cast yields
	 * null and later calls fail.
	 */
	private static GdxGame game(AndroidApplication activity) {
		return (GdxGame) Shadow.<ShadowAndroidApplication>extract(activity).listener;
	}

	private static ActivityBridge bridge(AndroidApplication activity) {
		return ReflectionHelpers.getField(game(activity), "bridge");
	}

	private static <T> T field(AndroidApplication activity, String name) {
		return ReflectionHelpers.getField(game(activity), name);
	}

	/**
	 * hide() takes effect only once the main looper runs, so the looper is idled before
	 * isFinishing is asserted.
	 */
	private static void hideEnds(AndroidApplication activity) {
		assertFalse(activity.isFinishing());
		bridge(activity).hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void comicsActivities() {
		// Each row pairs an activity class with the GdxGame class it is expected to hand to
		// initialize.
		Class<?>[][] scenes = {
			{BirdsIllustrationActivity.class, BirdsGdxGame.class}, {FoxIllustrationActivity.class, FoxGdxGame.class},
			{HeronIllustrationActivity.class, HeronGdxGame.class}, {OwlIllustrationActivity.class, OwlGdxGame.class}};
		for (Class<?>[] scene : scenes) {
			@SuppressWarnings("unchecked")
			Class<AndroidApplication> type = (Class<AndroidApplication>) scene[0];
			// As ComicsManager sends a part seen before.
			AndroidApplication activity = Robolectric.buildActivity(type, new Intent()
					.putExtra("EXTRA_START_STATE", 2).putExtra("VOLUME", 0.5f).putExtra("CAN_SKIP", true)).create().get();
			assertEquals(scene[1], game(activity).getClass());
			assertEquals(2, (int) field(activity, "startState"));
			assertTrue(field(activity, "canSkip"));
			assertEquals(0.5f, bridge(activity).getVolume(), 0f);
			assertEquals(activity.getString(R.string.illustration_exit), bridge(activity).getString(ActivityBridge.STRING_ID_EXIT));
			assertEquals(activity.getString(R.string.illustration_skip), bridge(activity).getString(ActivityBridge.STRING_ID_SKIP));
			hideEnds(activity);
			// As DialogIllustrations sends it: the state only.
			activity = Robolectric.buildActivity(type, new Intent().putExtra("EXTRA_START_STATE", 1)).create().get();
			assertEquals(1, (int) field(activity, "startState"));
			assertFalse(field(activity, "canSkip"));
			assertEquals(0f, bridge(activity).getVolume(), 0f);
		}
		// With no extras at all, the start state falls back to 0.
		AndroidApplication activity = Robolectric.buildActivity(OwlIllustrationActivity.class, new Intent()).create().get();
		assertEquals(0, (int) field(activity, "startState"));
	}

	@Test
	public void bonusImageActivity() {
		// Twenty tiles with only tile 3 invisible; the same values go into settings and into the
		// intent extras.
		int[] visibility = new int[20];
		visibility[3] = DragonBonusImage.TILE_INVISIBLE;
		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setBonusImageTilesVisibility(visibility);
		settings.setBonusTileCanOpen(2);
		AndroidApplication activity = Robolectric.buildActivity(BonusImageActivity.class, new Intent()
				.putExtra("tiles_visibility", visibility).putExtra("tiles_can_open", 2)).create().get();
		assertEquals(2, (int) field(activity, "tilesToOpen"));
		ActivityBridge bridge = bridge(activity);
		// The bridge returns a format string; formatting it with 5 must give this exact text.
		assertEquals("Tap on 5 tiles", String.format(bridge.getString(ActivityBridge.STRING_ID_TAP_ON_MANY_TILES_MSG_FORMAT), 5));
		assertEquals(activity.getString(R.string.bonus_image_solve_more_levels), bridge.getString(ActivityBridge.STRING_ID_SOLVE_MORE_LEVELS));
		assertEquals(activity.getString(R.string.bonus_image_tap_on_one_tile), bridge.getString(ActivityBridge.STRING_ID_TAP_ON_ONE_TILE_MSG_FORMAT));
		// A tapped tile is saved as open and the count drops.
		((CallbackBridge) bridge).callback(7);
		shadowOf(Looper.getMainLooper()).idle();
		// The expected array is the original with tile 7 added, so tile 3 stays invisible and no
		// other tile changes.
		visibility[7] = DragonBonusImage.TILE_INVISIBLE;
		assertArrayEquals(visibility, settings.getBonusImageTilesVisibility());
		assertEquals(1, settings.getBonusTileCanOpen());
		hideEnds(activity);
	}
}
