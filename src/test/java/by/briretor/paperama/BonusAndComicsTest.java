package by.briretor.paperama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import by.briretor.paperama.dialog.ActivityGameWin;
import by.briretor.paperama.dialog.DialogBonusPack;
import by.briretor.paperama.illustration.CallbackBridge;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.BonusLevelsScreen;
import by.briretor.paperama.screen.GameScreen;
import by.briretor.paperama.screen.LevelsScreen;
import by.briretor.paperama.screen.PacksScreen;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.util.SettingsManager;
import by.briretor.paperama.view.PaperView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.fdgentertainment.paperama.R;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The comics after level 8, the bonus levels, their tiles and the bonus image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BonusAndComicsTest {

	@Before
	public void noCloudSave() {
		// the sign-in of a first start would merge another test's progress
		ReflectionHelpers.<Map<?, ?>>getStaticField(Snapshots.class, "saved").clear();
	}

	@Test
	public void levelEightShowsItsComicsAndThePacksScreenReplaysIt() {
		PaperamaActivity activity = Game.startToMenu();
		String welcome = activity.getString(R.string.packs_box_levels_tag_first);
		LevelManager.getInstance(activity).setLevelEnabled(welcome, 8, true);
		Game.click(activity, R.id.menu_play);
		Game.click(activity, R.id.level_pack_one);
		win(activity, R.id.screen_levels, 8, ActivityGameWin.GAME_WIN_RESULT_CODE_LEVELS);
		// the first viewing of the pack's first part, not skippable
		Intent comics = shadowOf(activity).getNextStartedActivity();
		assertEquals(BirdsIllustrationActivity.class.getName(), comics.getComponent().getClassName());
		assertEquals(0, comics.getIntExtra("EXTRA_START_STATE", -1));
		assertFalse(comics.hasExtra("CAN_SKIP"));
		assertTrue(comics.hasExtra("VOLUME"));
		// the game goes on behind it: the levels screen, then Back to the packs
		Game.idle(1500);
		assertTrue(visible(activity) instanceof LevelsScreen);
		activity.onBackPressed();
		Game.idle(2000);
		assertTrue(visible(activity) instanceof PacksScreen);
		View item = activity.findViewById(R.id.level_pack_one);
		Game.until(() -> item.findViewById(R.id.packs_box_item_comics).getVisibility() == View.VISIBLE);
		item.findViewById(R.id.packs_box_item_comics).performClick();
		Intent replay = shadowOf(activity).getNextStartedActivity();
		assertEquals(BirdsIllustrationActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals(0, replay.getIntExtra("EXTRA_START_STATE", -1));
		assertTrue(replay.getBooleanExtra("CAN_SKIP", false));
	}

	@Test
	public void bonusLevelsEarnTilesThatTheBonusImageOpens() {
		Game.reset();
		// a player who has finished the first pack has the bonus pack too
		LevelManager.getInstance(RuntimeEnvironment.getApplication())
				.setPackEnabled(RuntimeEnvironment.getApplication().getString(R.string.packs_box_levels_tag_second), true);
		PaperamaActivity activity = Game.startToMenu();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_bonus_btn).getVisibility());
		// the packs screen reveals its bonus button and tells of the pack once
		Game.click(activity, R.id.menu_play);
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG);
		assertTrue(dialog instanceof DialogBonusPack);
		((DialogBonusPack) dialog).dismiss();
		Game.click(activity, R.id.packs_screen_bonus_btn);
		assertTrue(visible(activity) instanceof BonusLevelsScreen);
		activity.onBackPressed();
		Game.idle(2000);
		assertTrue(visible(activity) instanceof PacksScreen);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG));
		activity.onBackPressed();
		Game.idle(2000);
		Game.click(activity, R.id.menu_bonus_btn);
		BonusLevelsScreen bonus = (BonusLevelsScreen) visible(activity);
		assertEquals(activity.getString(R.string.bonus_title), ((TextView) bonus.findViewById(R.id.levels_title)).getText().toString());
		assertEquals(20, ((GridView) bonus.findViewById(R.id.levels_grid)).getCount());
		View image = bonus.findViewById(R.id.bonus_screen_image_text_view);
		assertNull(image.getAnimation());

		// four tiles wait; the first solve of a bonus level earns the fifth, so the image opens
		SettingsManager settings = SettingsManager.getInstance(activity);
		settings.setBonusTileCanOpen(4);
		win(activity, R.id.screen_bonus_levels, 3, ActivityGameWin.GAME_WIN_RESULT_CODE_LEVELS);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(BonusImageActivity.class.getName(), shown.getComponent().getClassName());
		assertArrayEquals(new int[20], shown.getIntArrayExtra("tiles_visibility"));
		assertEquals(5, shown.getIntExtra("tiles_can_open", -1));
		// the image covers the game, which goes back to the bonus levels behind it
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		Game.idle(1500);
		instrumentation.callActivityOnResume(activity);
		assertTrue(visible(activity) instanceof BonusLevelsScreen);
		assertNotNull(image.getAnimation());

		// the image button opens it too; each tapped tile is saved and the count drops
		image.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(5, opened.getIntExtra("tiles_can_open", -1));
		instrumentation.callActivityOnPause(activity);
		AndroidApplication imageActivity = Robolectric.buildActivity(BonusImageActivity.class, opened).create().get();
		CallbackBridge bridge = ReflectionHelpers.getField(
				Shadow.<ShadowAndroidApplication>extract(imageActivity).listener, "bridge");
		for (int tile = 0; tile < 5; tile++) {
			bridge.callback(tile * 4);
			Game.idle(10);
		}
		assertEquals(0, settings.getBonusTileCanOpen());
		assertEquals(1, settings.getBonusImageTilesVisibility()[16]);
		// back on the bonus levels screen no tile waits: the button rests
		instrumentation.callActivityOnResume(activity);
		Game.idle(100);
		assertNull(image.getAnimation());
	}

	private static Screen visible(PaperamaActivity activity) {
		return activity.getScreenContainer().findVisibleScreen();
	}

	/**
	 * Opens a level from the grid of a levels screen, solves it by playing its whole hint, as the
	 * hint dialog does, and answers the win screen with the given button.
	 */
	private static void win(PaperamaActivity activity, int levelsScreen, int number, int button) {
		GridView grid = (GridView) activity.getScreenContainer().findScreenById(levelsScreen)
				.findViewById(R.id.levels_grid);
		grid.performItemClick(null, number - 1, number - 1);
		Game.idle(2000);
		GameScreen game = (GameScreen) visible(activity);
		PaperView paper = (PaperView) game.findViewById(R.id.game_paper_view);
		assertTrue(paper.showHint(paper.getHintsCount() - 1));
		Game.idle(1500);
		ShadowActivity.IntentForResult win = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivityGameWin.class.getName(), win.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(win.intent, button, null);
	}
}
