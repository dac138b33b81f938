package by.briretor.paperama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import by.briretor.paperama.dialog.ActivityGameWin;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.LevelsScreen;
import by.briretor.paperama.screen.PacksScreen;
import by.briretor.paperama.screen.SplashMenuScreen;

import com.fdgentertainment.paperama.R;

/** The start through the splash to the menu. */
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

	@Test
	public void splashPausedWhileTheLevelsLoadEndsOnResume() {
		Game.reset();
		LevelManager levels = LevelManager.getInstance(RuntimeEnvironment.getApplication());
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		PaperamaActivity activity;
		synchronized (levels) {
			activity = Game.launch();
			Game.idle(5000);
			// the frame animation is over and the splash waits for the levels
			assertTrue(levels.hasLevelsLoadingListener((SplashMenuScreen) activity.findViewById(R.id.screen_splash_menu)));
			instrumentation.callActivityOnPause(activity);
		}
		Game.until(levels::isLoaded);
		// the load holds the manager until it has told its listeners
		synchronized (levels) {
			Game.idle(1000);
		}
		View play = activity.findViewById(R.id.menu_play);
		assertEquals(View.GONE, activity.findViewById(R.id.splash_play_background).getVisibility());
		assertEquals(View.GONE, play.getVisibility());

		instrumentation.callActivityOnResume(activity);
		Game.idle(1000);
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void gameWinResultAtARecreatedActivityLeadsToTheLevels() {
		Game.reset();
		LevelManager levels = LevelManager.getInstance(RuntimeEnvironment.getApplication());
		PaperamaActivity activity;
		GridView grid;
		// Android made the activity anew behind the win screen: the splash waits for focus, the
		// other screens are still stubs and the levels still load
		synchronized (levels) {
			activity = Robolectric.buildActivity(PaperamaActivity.class).setup().get();
			shadowOf(activity).callOnActivityResult(ActivityGameWin.GAME_WIN_REQUEST_CODE,
					ActivityGameWin.GAME_WIN_RESULT_CODE_NEXT, null);
			Game.idle(2000);
			assertTrue(activity.getScreenContainer().findVisibleScreen() instanceof LevelsScreen);
			grid = activity.findViewById(R.id.screen_levels).findViewById(R.id.levels_grid);
			assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.level_item_locked).getVisibility());
		}
		Game.until(levels::isLoaded);
		// the load holds the manager until it has told its listeners
		synchronized (levels) {
			Game.idle(1000);
		}
		// the loaded levels replace the stubs: 24 levels, the first one open
		assertEquals(24, grid.getCount());
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.level_item_locked).getVisibility());

		activity.onBackPressed();
		Game.idle(2000);
		assertTrue(activity.getScreenContainer().findVisibleScreen() instanceof PacksScreen);
	}
}
