/*
 * Walks from the menu to the packs screen, into a pack's level grid and on into a level, checking
 * what each screen shows, which sounds play and how Back, titles and locked items behave. It uses
 * MenuTest's static helpers for sounds, touches, drawing and the visible screen, and seeds
 * progress through LevelManager before opening the screens it affects. The last test pauses and
 * resumes the activity in the middle of a fold.
 */
package by.briretor.paperama.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import by.briretor.paperama.Game;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.levels.LevelManager;

import com.fdgentertainment.paperama.R;

/** The packs screen and the levels grid, with the fold between screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksAndLevelsTest {

	/** The bonus levels screen has views of the same ids. */
	private static View levelsScreen(PaperamaActivity activity) {
		// Lookups for levels_title and levels_grid go through this container so they reach the
		// regular levels screen's views rather than another match.
		return activity.findViewById(R.id.screen_levels);
	}

	private static void clickCell(GridView grid, int position) {
		// getChildAt counts visible children, so it matches the adapter position only while the
		// first item is the first visible child.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		// Leaves 2000 ms for any sound, toast or screen switch the click starts.
		Game.idle(2000);
	}

	@Test
	public void packsFoldInAndOpenOnlyEnabledPacks() {
		PaperamaActivity activity = Game.startToMenu();
		// Clicked directly so the checks below run while the fold is still under way.
		activity.findViewById(R.id.menu_play).performClick();
		// While the fold runs, Back and touches do nothing.
		activity.onBackPressed();
		View store = activity.findViewById(R.id.menu_store);
		MenuTest.touch(activity, store, MotionEvent.ACTION_DOWN);
		assertFalse(store.isPressed());
		MenuTest.touch(activity, store, MotionEvent.ACTION_UP);
		MenuTest.drawSwitch(activity);
		assertTrue(MenuTest.sounds(activity).wasResourcePlayed(R.raw.sound_menu_page_flip));
		assertTrue(MenuTest.shown(activity) instanceof PacksScreen);
		// No dialog shows that the Back pressed during the fold did not open the exit prompt that
		// Back opens from a resting menu.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG));

		int[] packs = { R.id.level_pack_one, R.id.level_pack_two, R.id.level_pack_three, R.id.level_pack_four };
		String[] titles = { activity.getString(R.string.first_level_pack_name),
				activity.getString(R.string.second_level_pack_name), activity.getString(R.string.third_level_pack_name),
				activity.getString(R.string.fourth_level_pack_name) };
		for (int i = 0; i < packs.length; i++) {
			View pack = activity.findViewById(packs[i]);
			assertEquals(View.VISIBLE, pack.getVisibility());
			assertEquals(titles[i], ((TextView) pack.findViewById(R.id.packs_box_item_title)).getText());
			// Every pack lists 24 levels, formatted through the same string resource.
			assertEquals(activity.getString(R.string.packs_box_levels_count, 24),
					((TextView) pack.findViewById(R.id.packs_box_item_description)).getText());
			// On a fresh start only the first pack is open: its icon is enabled and its lock
			// hidden.
			assertEquals(i == 0, pack.findViewById(R.id.packs_box_item_icon).isEnabled());
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE,
					pack.findViewById(R.id.packs_box_item_lock).getVisibility());
		}

		// Clears earlier plays so the next check sees only the locked pack's click.
		MenuTest.sounds(activity).clearPlayed();
		activity.findViewById(R.id.level_pack_two).performClick();
		Game.idle(2000);
		assertTrue(MenuTest.sounds(activity).wasResourcePlayed(R.raw.sound_button_click));
		// A locked pack answers with the click sound but stays on the packs screen.
		assertTrue(MenuTest.shown(activity) instanceof PacksScreen);

		activity.findViewById(R.id.level_pack_one).performClick();
		MenuTest.drawSwitch(activity);
		assertTrue(MenuTest.shown(activity) instanceof LevelsScreen);
		assertEquals(titles[0], ((TextView) levelsScreen(activity).findViewById(R.id.levels_title)).getText());

		activity.onBackPressed();
		MenuTest.drawSwitch(activity);
		assertTrue(MenuTest.shown(activity) instanceof PacksScreen);
		activity.onBackPressed();
		MenuTest.drawSwitch(activity);
		assertTrue(MenuTest.shown(activity) instanceof SplashMenuScreen);
	}

	@Test
	public void levelsShowStarsAndLocksAndStartTheGame() {
		PaperamaActivity activity = Game.startToMenu();
		String welcome = activity.getString(R.string.packs_box_levels_tag_first);
		// Levels are numbered from 1: these fill cells 0 and 1 with 2 and 3 stars.
		LevelManager.getInstance(activity).setLevelStars(welcome, 1, 2);
		LevelManager.getInstance(activity).setLevelStars(welcome, 2, 3);
		Game.click(activity, R.id.menu_play);
		activity.findViewById(R.id.level_pack_one).performClick();
		Game.idle(2000);

		GridView grid = levelsScreen(activity).findViewById(R.id.levels_grid);
		assertEquals(24, grid.getCount());
		for (int i = 0; i < 3; i++) {
			ImageView stars = grid.getChildAt(i).findViewById(R.id.level_item_stars);
			assertEquals(View.VISIBLE, stars.getVisibility());
			// The stars drawable's level is the star count; the third level is open with none, and
			// the fourth is locked.
			assertEquals(new int[] { 2, 3, 0 }[i], stars.getDrawable().getLevel());
			assertEquals(View.INVISIBLE, grid.getChildAt(i).findViewById(R.id.level_item_locked).getVisibility());
		}
		View locked = grid.getChildAt(3);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.level_item_locked).getVisibility());
		assertEquals(View.INVISIBLE, locked.findViewById(R.id.level_item_stars).getVisibility());

		clickCell(grid, 3);
		assertTrue(MenuTest.sounds(activity).wasResourcePlayed(R.raw.sound_locked_level_click));
		// A locked level plays its own sound and shows a toast instead of starting.
		assertEquals(activity.getString(R.string.level_locked_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(MenuTest.shown(activity) instanceof LevelsScreen);

		// Tapping the title leads back to the packs screen as Back does; both ways are tried
		// before the pack is entered again.
		levelsScreen(activity).findViewById(R.id.levels_title).performClick();
		Game.idle(2000);
		assertTrue(MenuTest.shown(activity) instanceof PacksScreen);
		activity.findViewById(R.id.level_pack_one).performClick();
		Game.idle(2000);
		activity.onBackPressed();
		Game.idle(2000);
		assertTrue(MenuTest.shown(activity) instanceof PacksScreen);
		activity.findViewById(R.id.level_pack_one).performClick();
		Game.idle(2000);

		MediaPlayer menuMusic = MenuTest.music(activity);
		// grid was found before leaving and re-entering the pack, so this click relies on the
		// levels screen keeping the same GridView.
		clickCell(grid, 2);
		assertTrue(MenuTest.shown(activity) instanceof GameScreen);
		String title = ((TextView) activity.findViewById(R.id.game_level_title)).getText().toString();
		// Level 3's title begins with the formatted prefix in upper case; Locale.US keeps the
		// upper-casing independent of the device's language.
		assertTrue(title.startsWith(activity.getString(R.string.game_level_title, 3, "").toUpperCase(Locale.US)));
		// The game screen plays a different player from the menu's, so this waits until that one
		// is playing.
		Game.until(() -> MenuTest.music(activity) != menuMusic && MenuTest.music(activity).isPlaying());
	}

	@Test
	public void pauseDuringTheFoldEndsTheSwitch() {
		PaperamaActivity activity = Game.startToMenu();
		// Enabling the bonus pack gives the packs screen a bonus button to reveal once its switch
		// ends.
		LevelManager.getInstance(activity).setBonusPackEnabled();
		Screen menu = MenuTest.shown(activity);
		activity.findViewById(R.id.menu_play).performClick();
		// one frame of the fold's first half, then the activity pauses
		Game.idle(16);
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(menu.isOngoingTransformation());
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pausing and then resuming through Instrumentation runs the activity's lifecycle
		// callbacks in order.
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		Game.idle(1000);

		assertTrue(MenuTest.shown(activity) instanceof PacksScreen);
		assertFalse(menu.isOngoingTransformation());
		// the packs screen ended its switch, so it reveals the bonus button
		assertEquals(View.VISIBLE, activity.findViewById(R.id.packs_screen_bonus_btn).getVisibility());
	}
}
