package by.briretor.paperama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.SplashMenuScreen;

import com.fdgentertainment.paperama.R;

/** J1: the start through the splash to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

	@Test
	public void splashEndsInTheMenuWithTheLevelsLoaded() {
		PaperamaActivity activity = Game.startToMenu();
		assertTrue(LevelManager.getInstance(activity).isLoaded());
		for (int id : new int[] { R.id.menu_play, R.id.menu_store, R.id.menu_achievements, R.id.menu_about,
				R.id.menu_sound_toggle, R.id.menu_sfx_toggle }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.splash_tranformation).getVisibility());
	}

	@Test
	public void failedLevelLoadToastsAndEnds() {
		Game.reset();
		LevelManager levels = LevelManager.getInstance(RuntimeEnvironment.getApplication());
		PaperamaActivity activity;
		// Holding the manager keeps its load waiting, so the splash hears of a load that is not done.
		synchronized (levels) {
			activity = Robolectric.buildActivity(PaperamaActivity.class).setup().get();
			((SplashMenuScreen) activity.findViewById(R.id.screen_splash_menu)).onLoaded();
			Game.idle(100);
		}
		assertEquals(activity.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
