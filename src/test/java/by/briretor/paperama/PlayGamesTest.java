/*
 * Drives Google Play Games sign-in, achievements and the cloud save through the real activity,
 * with Game handling the launch and the main looper. Two static stores are shared by every test:
 * the set of unlocked achievement ids and the snapshot named by SAVE. The method run before each
 * test empties both. A test may seed the snapshot with a SavedGameProto byte array before the
 * start and then read the merged stars from LevelManager. Merges and snapshot writes finish later
 * on the looper, so the tests poll with Game.until instead of asserting once.
 */
package by.briretor.paperama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import by.briretor.paperama.achievs.AchievementManager;
import by.briretor.paperama.dialog.DialogAchievement;
import by.briretor.paperama.dialog.DialogSignIn;
import by.briretor.paperama.dialog.DialogSignOutPromt;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.state.StateManager;
import by.briretor.paperama.state.proto.SavedGameProto;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;

/** Sign-in, the achievements screen, achievements and the cloud save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayGamesTest {

	/**
	 * save() and saved() both open the snapshot under this name with create set to true, so what a
	 * test seeds and what the game writes meet in one place.
	 */
	private static final String SAVE = "paperama_save";

	/**
	 * The empty byte array also lets saved() detect a write later, because its length only rises
	 * above zero once something has been committed.
	 */
	@Before
	public void clearStandIns() {
		Achievements.unlocked.clear();
		save(new byte[0]);
	}

	@Test
	public void firstStartSignsInAfterTheSplashAndMergesTheCloudSave() {
		// One enabled pack whose star list holds 3 and 0; the test below expects level 1 of the
		// first pack to end with 3 stars, so the first entry maps to that level.
		save(SavedGameProto.Game.newBuilder().addPacks(SavedGameProto.Game.Pack.newBuilder().setEnabled(true)
				.addStars(3).addStars(0)).build().toByteArray());
		// Unlike startSignedOut, this does not call setFirstStart(false), so the settings keep
		// their first-start state from the reset.
		PaperamaActivity activity = Game.startToMenu();
		assertTrue(activity.isSignedIn());
		// this sign-in leaves later starts signed out
		assertFalse(SettingsManager.getInstance(activity).isAutoSignInAllowed());
		LevelInfo first = level(activity, R.string.packs_box_levels_tag_first, 1);
		// The merge lands after the menu shows, so the test polls for the stars instead of reading
		// them once.
		Game.until(() -> first.getStars() == 3);
	}

	@Test
	public void achievementsOfASignedOutSolveShowTheFirstOneAndAreSentAfterItsSignIn() {
		PaperamaActivity activity = startSignedOut();
		LevelManager levels = LevelManager.getInstance(activity);
		// One star on every level of the first pack meets the "every welcome level solved" part of
		// the condition below.
		for (LevelInfo level : levels.getLevelPackInfo(activity.getString(R.string.packs_box_levels_tag_first)).getLevels()) {
			levels.setStars(level, 1);
		}
		// a full cover without hints after the tutorial, with every welcome level solved
		AchievementManager.onLevelSolved(activity, level(activity, R.string.packs_box_levels_tag_first, 3), 100, false);
		Game.idle(500);
		Dialog dialog = dialog(activity, DialogAchievement.DIALOG_TAG);
		assertEquals(activity.getString(R.string.achievements_name_perfectness),
				((TextView) dialog.findViewById(R.id.dialog_achievs_name)).getText().toString());
		assertSame(activity.getResources().getDrawable(R.drawable.achievs_diamond).getConstantState(),
				((ImageView) dialog.findViewById(R.id.achievement_icon)).getDrawable().getConstantState());
		// Nothing is sent while signed out, even though the dialog is already showing.
		assertTrue(Achievements.unlocked.isEmpty());

		// Signing in from the achievement dialog closes it and sends both unlocks: perfectness,
		// which the dialog shows, and origami_prentice, which this solve also earned but the
		// dialog does not show.
		dialog.findViewById(R.id.dialog_sign_in).performClick();
		Game.idle(500);
		assertTrue(activity.isSignedIn());
		assertFalse(dialog.isShowing());
		assertEquals(new HashSet<String>(Arrays.asList(activity.getString(R.string.achievement_perfectness),
				activity.getString(R.string.achievement_origami_prentice))), Achievements.unlocked);
	}

	@Test
	public void achievementsButtonOffersSignInSignedOutAndOpensTheGamesScreenSignedIn() {
		// A single star entry of 2, checked on level 1 after the sign-in below.
		save(SavedGameProto.Game.newBuilder().addPacks(SavedGameProto.Game.Pack.newBuilder().setEnabled(true)
				.addStars(2)).build().toByteArray());
		PaperamaActivity activity = startSignedOut();
		Game.click(activity, R.id.menu_achievements);
		// Signed out, the achievements button opens DialogSignIn under the shared Screen.DIALOG
		// tag instead of the games screen.
		DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG);
		assertTrue(offer instanceof DialogSignIn);
		offer.getDialog().findViewById(R.id.dialog_sign_in).performClick();
		Game.idle(500);
		assertTrue(activity.isSignedIn());
		// A sign-in the player asks for allows later automatic sign-in, the opposite of the
		// first-start sign-in checked in the first test.
		assertTrue(SettingsManager.getInstance(activity).isAutoSignInAllowed());
		LevelInfo first = level(activity, R.string.packs_box_levels_tag_first, 1);
		Game.until(() -> first.getStars() == 2);

		Game.click(activity, R.id.menu_achievements);
		// Signed in, the same button starts an activity for result; its action is compared with
		// the one the library's achievements intent carries.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Games.Achievements.getAchievementsIntent(null).getAction(), screen.intent.getAction());

		// nothing in the game opens the sign-out prompt: shown here by itself
		DialogSignOutPromt.newInstance().show(activity.getSupportFragmentManager(), "sign_out");
		Game.idle(500);
		dialog(activity, "sign_out").findViewById(R.id.sign_out_yes).performClick();
		Game.idle(500);
		assertFalse(activity.isSignedIn());
		// Confirming sign-out both signs out and withdraws the automatic sign-in.
		assertFalse(SettingsManager.getInstance(activity).isAutoSignInAllowed());
	}

	@Test
	public void saveAfterASolveIsMergedUpwardIntoAFreshState() throws Exception {
		// a later start after the player's own sign-in signs in by itself
		Game.reset();
		// Settings are written after the reset and before the launch, so the start reads them and
		// signs in without a prompt.
		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setFirstStart(false);
		settings.setAutoSignInAllowed(true);
		PaperamaActivity activity = Game.startToMenu();
		assertTrue(activity.isSignedIn());
		LevelManager levels = LevelManager.getInstance(activity);
		// Progress before the solve: first pack levels 1 and 2, and second pack level 1 with 2
		// stars.
		levels.setStars(level(activity, R.string.packs_box_levels_tag_first, 1), 1);
		levels.setStars(level(activity, R.string.packs_box_levels_tag_first, 2), 3);
		levels.setStars(level(activity, R.string.packs_box_levels_tag_second, 1), 2);
		// the solve as the game screen ends it
		LevelInfo solved = level(activity, R.string.packs_box_levels_tag_first, 3);
		levels.setStars(solved, 3);
		// The state is saved before onLevelSolved is called, and the wait on saved() then confirms
		// the snapshot was written; before this test it was empty.
		StateManager.saveGame(activity);
		AchievementManager.onLevelSolved(activity, solved, 100, false);
		Game.until(() -> saved().length > 0);
		Game.idle(500);
		assertTrue(Achievements.unlocked.contains(activity.getString(R.string.achievement_perfectness)));
		// When already signed in, the achievement dialog hides its sign-in button.
		assertEquals(View.GONE, dialog(activity, DialogAchievement.DIALOG_TAG).findViewById(R.id.dialog_sign_in).getVisibility());

		// a fresh install with its own progress beyond the save on one level
		activity.getSharedPreferences("lvl", 0).edit().clear().commit();
		Field instance = LevelManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LevelManager fresh = LevelManager.getInstance(activity);
		fresh.load();
		Game.until(fresh::isLoaded);
		// The fresh state has 3 stars on level 1, while the save holds only 1.
		fresh.setStars(level(activity, R.string.packs_box_levels_tag_first, 1), 3);
		assertFalse(fresh.isPackEnabled(activity.getString(R.string.packs_box_levels_tag_second)));

		// The merge keeps the higher count on each level: level 1 stays at 3 (3 against 1), levels
		// 2 and 3 take 3 from the save, and second pack level 1 takes 2, which also enables that
		// pack.
		StateManager.load(activity);
		LevelInfo animals = level(activity, R.string.packs_box_levels_tag_second, 1);
		Game.until(() -> animals.getStars() == 2);
		assertTrue(fresh.isPackEnabled(activity.getString(R.string.packs_box_levels_tag_second)));
		assertEquals(3, level(activity, R.string.packs_box_levels_tag_first, 1).getStars());
		assertEquals(3, level(activity, R.string.packs_box_levels_tag_first, 2).getStars());
		assertEquals(3, level(activity, R.string.packs_box_levels_tag_first, 3).getStars());
		// The merge does not open level 5 of the first pack.
		assertFalse(level(activity, R.string.packs_box_levels_tag_first, 5).isAvailable());
	}

	/**
	 * With first start cleared and automatic sign-in not allowed, the start stays signed out, and
	 * the helper asserts that before returning.
	 */
	private static PaperamaActivity startSignedOut() {
		Game.reset();
		SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setFirstStart(false);
		PaperamaActivity activity = Game.startToMenu();
		assertFalse(activity.isSignedIn());
		return activity;
	}

	/**
	 * Resolves the pack tag from its string resource, then looks up the level by its number within
	 * that pack.
	 */
	private static LevelInfo level(PaperamaActivity activity, int tagId, int number) {
		return LevelManager.getInstance(activity).getLevelInfo(activity.getString(tagId), number);
	}

	/**
	 * Fails the test when the dialog is not showing; if no fragment has the tag, the failure is a
	 * NullPointerException instead of an assertion.
	 */
	private static Dialog dialog(PaperamaActivity activity, String tag) {
		Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Opens or creates the snapshot, writes the bytes and commits, passing null for the client and
	 * for the metadata change.
	 */
	private static void save(byte[] bytes) {
		Snapshot snapshot = Games.Snapshots.open(null, SAVE, true).await().getSnapshot();
		snapshot.getSnapshotContents().writeBytes(bytes);
		Games.Snapshots.commitAndClose(null, snapshot, null);
	}

	private static byte[] saved() {
		return Games.Snapshots.open(null, SAVE, true).await().getSnapshot().getSnapshotContents().readFully();
	}
}
