/*
 * Plays the real activity from the menu: the play button, a pack, a level cell, then folds made
 * from synthetic touch drags on the PaperView, each placed from where the paper's stored parts
 * lie. A solve shows up as the start of the win screen for a result. The win activity can be built
 * from that intent, and its result code is handed back through a pause, the result and a resume.
 * Stars, hint points and unlocks live in the LevelManager and SettingsManager singletons that
 * helpers and assertions read between steps. Animations move only through frames and Game.idle, so
 * each step waits the time its transition needs.
 */
package by.briretor.paperama.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import by.briretor.paperama.Game;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.dialog.ActivityGameWin;
import by.briretor.paperama.geom.Path;
import by.briretor.paperama.levels.LevelData;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.util.GameResultCalculator;
import by.briretor.paperama.util.SettingsManager;
import by.briretor.paperama.view.PaperView;
import by.briretor.paperama.view.TextOverlayView;
import pythagoras.f.Point;

import com.fdgentertainment.paperama.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;

/** The game screen played by dragging on the paper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

	/** The cloud save's stand-in keeps a save for the process, and a start merges it: none is left. */
	@Before
	@After
	public void noCloudSave() {
		Snapshot save = Games.Snapshots.open(null, "paperama_save", true).await().getSnapshot();
		save.getSnapshotContents().writeBytes(new byte[0]);
		Games.Snapshots.commitAndClose(null, save, null);
	}

	private static String text(PaperamaActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String score(PaperamaActivity activity) {
		return ((TextOverlayView) activity.findViewById(R.id.game_score_text)).getText();
	}

	private static String title(PaperamaActivity activity, int number, int nameId) {
		// Formats the title string with the level's number and name, upper-cased in Locale.US to
		// match the title view whatever the default locale.
		return activity.getString(R.string.game_level_title, number, activity.getString(nameId)).toUpperCase(Locale.US);
	}

	/** Runs the looper and draws the window as the display does, so that the views animate. */
	private static void frames(PaperamaActivity activity, int millis) {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out: a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// One draw per 50 ms, rounding up: 2000 gives 40 frames, 1500 gives 30.
		for (int t = 0; t < millis; t += 50) {
			Game.idle(50);
			root.draw(new Canvas(bitmap));
		}
	}

	/** From the packs screen: the pack, then the level's cell. */
	private static void openLevel(PaperamaActivity activity, int packId, int number) {
		Game.click(activity, packId);
		GridView grid = activity.findViewById(R.id.screen_levels).findViewById(R.id.levels_grid);
		// Levels are numbered from 1 but positioned from 0, so level 24 is child 23; getChildAt
		// finds only cells the grid has laid out.
		grid.performItemClick(grid.getChildAt(number - 1), number - 1, grid.getItemIdAtPosition(number - 1));
		// Two seconds of frames let the switch to the game screen finish before any fold.
		frames(activity, 2000);
	}

	/**
	 * Folds along the line through (fx, fy) of the paper with normal (nx, ny), lifting the paper
	 * behind the normal: the finger goes down at the paper's far edge behind the line and drags
	 * along the normal. The fold line follows the finger at 1 / 1.9 of its way, as PaperView does.
	 */
	private static void fold(PaperamaActivity activity, float fx, float fy, float nx, float ny) {
		drag(activity, fx, fy, nx, ny, MotionEvent.ACTION_UP);
	}

	/** The fold's drag, ended by the given action. */
	@SuppressWarnings("unchecked")
	private static void drag(PaperamaActivity activity, float fx, float fy, float nx, float ny, int end) {
		PaperView paper = activity.findViewById(R.id.game_paper_view);
		int size = paper.getPaperSize();
		// The paper is a square of getPaperSize pixels, centred across the view (integer division)
		// and starting at its top padding, so (fx, fy) in paper units becomes pixels.
		float ox = (paper.getWidth() - size) / 2 + fx * size;
		float oy = paper.getPaddingTop() + fy * size;
		float length = (float) Math.hypot(nx, ny);
		nx /= length;
		ny /= length;
		// behind ends as the most negative distance, along the normal, from the fold point to any
		// stored corner, which is the far edge behind the line; starting at 0 keeps it from being
		// positive.
		float behind = 0;
		for (Path part : (List<Path>) MenuTest.field(paper, "storedParts")) {
			for (Point point : part.getPoints()) {
				behind = Math.min(behind, (point.x - ox) * nx + (point.y - oy) * ny);
			}
		}
		// The finger starts 2 px inside that edge. E.g. a 300 px paper folded at its middle with
		// normal (1, 0): behind is -150, distance 148, the finger goes down 148 px before the line
		// and moves 1.9 x 148 = 281.2 px, and the fold line, at 1 / 1.9 of that, ends 148 px on,
		// on the line.
		float distance = -behind - 2;
		float x = ox - distance * nx;
		float y = oy - distance * ny;
		float way = 1.9f * distance;
		// Each step passes the touch slop, so none is taken for a tap.
		int steps = Math.max(1, (int) (way / (ViewConfiguration.get(activity).getScaledTouchSlop() + 2)));
		long down = SystemClock.uptimeMillis();
		paper.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			// About one frame, 16 ms, passes before each move, and event times come from
			// SystemClock.
			Game.idle(16);
			float step = way * i / steps;
			paper.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + step * nx, y + step * ny, 0));
		}
		// The gesture ends at the full way with the given action: ACTION_UP completes the fold,
		// while ACTION_CANCEL folds nothing.
		paper.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), end,
				x + way * nx, y + way * ny, 0));
		Game.idle(16);
	}

	private static void fold(PaperamaActivity activity, LevelData.PointRay ray) {
		// A solution fold's origin is its point on the line, and its direction serves as the
		// normal.
		fold(activity, ray.origin.x, ray.origin.y, ray.direction.x, ray.direction.y);
	}

	/** Folds the level's own solution and waits for the win screen's start; other starts are skipped. */
	private static Intent solve(PaperamaActivity activity, int tagId, int number) {
		// The solution comes from the loaded level data, so the same folds that define the level
		// are replayed.
		LevelData level = LevelManager.getInstance(activity).getLevelInfo(activity.getString(tagId), number).getLevelData();
		for (LevelData.PointRay ray : level.getFolds()) {
			fold(activity, ray);
		}
		return winStarted(activity);
	}

	private static Intent winStarted(PaperamaActivity activity) {
		ShadowActivity.IntentForResult[] win = new ShadowActivity.IntentForResult[1];
		Game.until(() -> {
			// Each call consumes one start, so starts with another request code are dropped while
			// polling and never reach later calls.
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			if (started != null && started.requestCode == ActivityGameWin.GAME_WIN_REQUEST_CODE) {
				win[0] = started;
			}
			return win[0] != null;
		});
		return win[0].intent;
	}

	/** Android pauses the game under the win screen, hands its result over and resumes the game. */
	private static void returnFrom(PaperamaActivity activity, Intent started, int resultCode) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		shadowOf(activity).receiveResult(started, resultCode, null);
		instrumentation.callActivityOnResume(activity);
		// Two seconds of frames let the screen chosen by the result come in.
		frames(activity, 2000);
	}

	private static int paperPixel(PaperamaActivity activity) {
		PaperView paper = activity.findViewById(R.id.game_paper_view);
		Bitmap bitmap = Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888);
		paper.draw(new Canvas(bitmap));
		// Samples the paper's own drawing, centred across and 10 px above the bottom padding.
		return bitmap.getPixel(paper.getWidth() / 2, paper.getHeight() - paper.getPaddingBottom() - 10);
	}

	private static Animation lastAnimation(View view) {
		List<Animation> animations = shadowOf(view).getAnimations();
		// The most recent animation; with none recorded, get(-1) throws.
		return animations.get(animations.size() - 1);
	}

	private static Dialog dialogWith(int id) {
		Dialog found = null;
		// When several shown dialogs hold the view, the last in ShadowDialog's list wins; none
		// gives null.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(id) != null) {
				found = dialog;
			}
		}
		return found;
	}

	@Test
	public void dragFoldsTheTutorialLevelsAndWins() {
		PaperamaActivity activity = Game.startToMenu();
		String welcome = activity.getString(R.string.packs_box_levels_tag_first);
		LevelManager levels = LevelManager.getInstance(activity);
		Game.click(activity, R.id.menu_play);
		openLevel(activity, R.id.level_pack_one, 1);
		ImageView tutorial = activity.findViewById(R.id.game_tutorial_view);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		// The first level shows the diagonal arrow, the first-ever message and a limit of one
		// fold.
		assertEquals(R.drawable.diagonal_arrow, shadowOf(tutorial.getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.game_first_message_ever), text(activity, R.id.game_level_message));
		assertEquals("1", text(activity, R.id.game_limit_text));
		// Level 2 stays locked until level 1 is solved.
		assertFalse(levels.isLevelEnabled(welcome, 2));

		Intent win = solve(activity, R.string.packs_box_levels_tag_first, 1);
		assertEquals("1", text(activity, R.id.game_folds_text));
		assertEquals("100", score(activity));
		assertTrue(MenuTest.sounds(activity).wasResourcePlayed(R.raw.sound_win_awesome));
		// The one-fold solution scores 100, earns three stars and opens level 2.
		assertEquals(3, levels.getLevelStars(welcome, 1));
		assertTrue(levels.isLevelEnabled(welcome, 2));
		assertEquals(View.INVISIBLE, tutorial.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.game_level_message).getVisibility());
		assertEquals(title(activity, 1, R.string.level_name_triangle_1), text(activity, R.id.game_level_title));

		// The win screen, as Android starts it, answers "next".
		ActivityGameWin winScreen = Robolectric.buildActivity(ActivityGameWin.class, win).setup().get();
		assertEquals(activity.getString(R.string.game_result_best), ((TextView) winScreen.findViewById(R.id.game_win_title))
				.getText().toString());
		assertEquals(View.VISIBLE, winScreen.findViewById(R.id.game_win_star_3).getVisibility());
		// Button 3 finishes the win screen; its own result code, not a constant, is what the game
		// receives.
		winScreen.findViewById(R.id.game_win_button_3).performClick();
		assertTrue(winScreen.isFinishing());
		returnFrom(activity, win, shadowOf(winScreen).getResultCode());

		// Level 2 shows the horizontal arrow until its first fold.
		assertEquals(title(activity, 2, R.string.level_name_rectangle_1), text(activity, R.id.game_level_title));
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		assertEquals(R.drawable.horizontal_arrow, shadowOf(tutorial.getDrawable()).getCreatedFromResId());
		win = solve(activity, R.string.packs_box_levels_tag_first, 2);
		assertEquals(View.INVISIBLE, tutorial.getVisibility());
		assertEquals(3, levels.getLevelStars(welcome, 2));

		// Restarted and folded short of the middle: one star shown, the three saved stay.
		returnFrom(activity, win, ActivityGameWin.GAME_WIN_RESULT_CODE_RESTART);
		assertEquals("0", text(activity, R.id.game_folds_text));
		// A vertical crease, normal (1, 0), at 0.44 of the width stops short of the middle.
		fold(activity, 0.44f, 0.5f, 1, 0);
		win = winStarted(activity);
		assertEquals(GameResultCalculator.GameResult.OK,
				GameResultCalculator.getGameResult(Integer.parseInt(score(activity))));
		// The win screen's stars extra shows this attempt's one star, while LevelManager keeps the
		// best saved, three.
		assertEquals(1, win.getIntExtra("stars", 0));
		assertEquals(3, levels.getLevelStars(welcome, 2));

		returnFrom(activity, win, ActivityGameWin.GAME_WIN_RESULT_CODE_LEVELS);
		// The levels result leaves the game for the levels grid.
		assertTrue(MenuTest.shown(activity) instanceof LevelsScreen);
	}

	@Test
	public void aFailAtTheLimitGreysThePaperAndResetAndUndoTakeFoldsBack() {
		PaperamaActivity activity = Game.startToMenu();
		String welcome = activity.getString(R.string.packs_box_levels_tag_first);
		// Level 11 is enabled directly, so it opens without solving the levels before it.
		LevelManager.getInstance(activity).setLevelEnabled(welcome, 11, true);
		Game.click(activity, R.id.menu_play);
		openLevel(activity, R.id.level_pack_one, 11);
		LevelData.PointRay[] folds = LevelManager.getInstance(activity).getLevelInfo(welcome, 11).getLevelData().getFolds();
		View reset = activity.findViewById(R.id.game_button_0);
		View message = activity.findViewById(R.id.game_level_message);
		PaperView paper = activity.findViewById(R.id.game_paper_view);
		// A limit of two folds; reset starts GONE, and the untouched paper's colour is kept for
		// comparison.
		assertEquals("2", text(activity, R.id.game_limit_text));
		assertEquals(View.GONE, reset.getVisibility());
		int colour = paperPixel(activity);

		// A fold that the system cancels midway folds nothing and leaves the paper free.
		drag(activity, 0.5f, 0.5f, 0, 1, MotionEvent.ACTION_CANCEL);
		assertFalse(paper.isPaperViewBusy());
		// The unfolded sheet is still a single drawable part.
		assertEquals(1, ((List<?>) MenuTest.field(paper, "drawableParts")).size());

		// The first fold, whatever its score, leaves the level open.
		fold(activity, 0.5f, 0.5f, 0, 1);
		assertEquals("1", text(activity, R.id.game_folds_text));
		assertTrue(paper.isEnabled());
		// This fold reaches the limit, and the score falls below MIN_SCORE, so the paper locks.
		fold(activity, folds[1]);
		assertEquals("2", text(activity, R.id.game_folds_text));
		assertEquals(GameResultCalculator.GameResult.FAIL,
				GameResultCalculator.getGameResult(Integer.parseInt(score(activity))));
		assertFalse(paper.isEnabled());
		assertTrue(MenuTest.sounds(activity).wasResourcePlayed(R.raw.sound_lose));
		assertEquals(View.VISIBLE, reset.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(R.string.game_not_enough_score_messages_1, GameResultCalculator.MIN_SCORE),
				text(activity, R.id.game_level_message));
		// A second of frames lets the paper turn grey before it is sampled.
		frames(activity, 1000);
		// Grey: the paper's hue kept at saturation 0.3 and value 0.6.
		int grey = paperPixel(activity);
		float[] hsv = new float[3];
		Color.colorToHSV(grey, hsv);
		assertTrue(grey != colour && Math.abs(hsv[1] - 0.3f) < 0.02f && Math.abs(hsv[2] - 0.6f) < 0.02f);
		// 4 s after the fail, reset shakes and the message turns to the next one.
		assertFalse(lastAnimation(reset) instanceof TranslateAnimation);
		frames(activity, 3000);
		assertEquals(activity.getString(R.string.game_not_enough_score_messages_2), text(activity, R.id.game_level_message));
		assertTrue(lastAnimation(reset) instanceof TranslateAnimation);
		// A failed level never starts the win screen.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());

		// Undo by its button unfolds the last fold and opens the paper again.
		activity.findViewById(R.id.game_button_1).performClick();
		frames(activity, 1500);
		assertEquals("1", text(activity, R.id.game_folds_text));
		// Back under the limit the paper takes folds again, and reset and the message hide as
		// INVISIBLE, not GONE as at the start.
		assertTrue(paper.isEnabled());
		assertEquals(View.INVISIBLE, message.getVisibility());
		assertEquals(View.INVISIBLE, reset.getVisibility());

		// Reset unfolds everything.
		fold(activity, folds[1]);
		assertFalse(paper.isEnabled());
		reset.performClick();
		frames(activity, 1000);
		assertEquals("0", text(activity, R.id.game_folds_text));
		assertTrue(paper.isEnabled());
		assertEquals(View.INVISIBLE, reset.getVisibility());

		// Back undoes a fold, and with none left returns to the levels.
		fold(activity, folds[0]);
		assertEquals("1", text(activity, R.id.game_folds_text));
		// Back with a fold on the paper undoes it and stays on the game screen; the second back,
		// with no folds, leaves for the levels grid.
		activity.onBackPressed();
		frames(activity, 1500);
		assertEquals("0", text(activity, R.id.game_folds_text));
		assertTrue(MenuTest.shown(activity) instanceof GameScreen);
		activity.onBackPressed();
		frames(activity, 2000);
		assertTrue(MenuTest.shown(activity) instanceof LevelsScreen);
	}

	@Test
	public void aPaperResetBeforeItsFirstLayoutGetsItsSquare() {
		PaperView paper = new PaperView(RuntimeEnvironment.getApplication(), null);
		// reset runs before any layout has given the view a size; the layout afterwards must still
		// produce the single square sheet in both lists.
		paper.reset();
		paper.layout(0, 0, 400, 300);
		assertEquals(1, ((List<?>) MenuTest.field(paper, "storedParts")).size());
		assertEquals(1, ((List<?>) MenuTest.field(paper, "drawableParts")).size());
	}

	@Test
	public void hintsShowTheNextFoldForAPointOrOfferMore() {
		PaperamaActivity activity = Game.startToMenu();
		String welcome = activity.getString(R.string.packs_box_levels_tag_first);
		LevelManager levels = LevelManager.getInstance(activity);
		levels.setLevelEnabled(welcome, 11, true);
		SettingsManager settings = SettingsManager.getInstance(activity);
		// Points are read first, so each hint's cost can be checked against them.
		int points = settings.getHintPoints();
		Game.click(activity, R.id.menu_play);
		openLevel(activity, R.id.level_pack_one, 11);
		View hint = activity.findViewById(R.id.game_button_2);

		// A new hint costs a point and folds the solution's first fold.
		hint.performClick();
		Game.idle(500);
		Dialog dialog = dialogWith(R.id.game_hint_title);
		assertEquals(activity.getString(R.string.game_hint_title, points),
				((TextView) dialog.findViewById(R.id.game_hint_title)).getText().toString());
		// The replay button is disabled because no hint of this level has been opened yet.
		assertFalse(dialog.findViewById(R.id.game_hint_button_2).isEnabled());
		dialog.findViewById(R.id.game_hint_button_1).performClick();
		frames(activity, 1000);
		assertFalse(dialog.isShowing());
		assertEquals("1", text(activity, R.id.game_folds_text));
		assertEquals(points - 1, settings.getHintPoints());
		// Opened hints move from -1 to 0 for this level.
		assertEquals(0, levels.getLevelOpenedHints(welcome, 11));
		assertTrue(MenuTest.sounds(activity).wasResourcePlayed(R.raw.sound_hint));

		// Undone, the same hint replays for free.
		activity.onBackPressed();
		frames(activity, 1500);
		assertEquals("0", text(activity, R.id.game_folds_text));
		hint.performClick();
		Game.idle(500);
		// For an already opened hint, button 2 is enabled and folds it again without spending a
		// point.
		dialogWith(R.id.game_hint_title).findViewById(R.id.game_hint_button_2).performClick();
		frames(activity, 1000);
		assertEquals("1", text(activity, R.id.game_folds_text));
		assertEquals(points - 1, settings.getHintPoints());

		// Without points: a purchase is refused by billing and grants nothing; the store opens.
		settings.setHintPoints(0);
		hint.performClick();
		Game.idle(500);
		// With zero points the dialog holds the add_1 offer; the fold count staying 1 shows no
		// hint was folded.
		dialogWith(R.id.game_hint_add_1).findViewById(R.id.game_hint_add_1).performClick();
		Game.idle(500);
		assertEquals(0, settings.getHintPoints());
		assertEquals("1", text(activity, R.id.game_folds_text));
		hint.performClick();
		Game.idle(500);
		// In that dialog button 1 leads to the store screen instead of a hint.
		dialogWith(R.id.game_hint_add_1).findViewById(R.id.game_hint_button_1).performClick();
		frames(activity, 2000);
		assertTrue(MenuTest.shown(activity) instanceof StoreScreen);
	}

	@Test
	public void lastLevelsOpenTheNextPackAndTheFourthFinishesTheGameOnce() {
		PaperamaActivity activity = Game.startToMenu();
		LevelManager levels = LevelManager.getInstance(activity);
		String welcome = activity.getString(R.string.packs_box_levels_tag_first);
		String animals = activity.getString(R.string.packs_box_levels_tag_second);
		String technics = activity.getString(R.string.packs_box_levels_tag_third);
		String four = activity.getString(R.string.packs_box_levels_tag_fourth);
		// Levels 1 to 23 of the first pack get one star, so only the last remains.
		for (int i = 1; i < 24; i++) {
			levels.setLevelStars(welcome, i, 1);
		}
		Game.click(activity, R.id.menu_play);
		openLevel(activity, R.id.level_pack_one, 24);
		Intent win = solve(activity, R.string.packs_box_levels_tag_first, 24);
		assertEquals(3, levels.getLevelStars(welcome, 24));
		// Solving the last level doesn't open the next pack at once; after a pack's last level the
		// levels result leads to the packs screen, and the pack is open there.
		assertFalse(levels.isPackEnabled(animals));
		returnFrom(activity, win, ActivityGameWin.GAME_WIN_RESULT_CODE_LEVELS);
		assertTrue(MenuTest.shown(activity) instanceof PacksScreen);
		assertTrue(levels.isPackEnabled(animals));
		View pack = activity.findViewById(R.id.level_pack_two);
		// The opened pack's lock is hidden and its icon enabled.
		assertEquals(View.INVISIBLE, pack.findViewById(R.id.packs_box_item_lock).getVisibility());
		assertTrue(pack.findViewById(R.id.packs_box_item_icon).isEnabled());
		assertFalse(levels.isPackEnabled(technics));

		// Every level but the fourth pack's last is solved: solving it finishes the game.
		for (int i = 1; i <= 24; i++) {
			levels.setLevelStars(animals, i, 3);
			levels.setLevelStars(technics, i, 3);
			if (i < 24) {
				levels.setLevelStars(four, i, 3);
			}
		}
		// The fourth pack's last level is solved twice, and the finished-game dialog must have
		// been shown once in all.
		for (int time = 0; time < 2; time++) {
			openLevel(activity, R.id.level_pack_four, 24);
			returnFrom(activity, solve(activity, R.string.packs_box_levels_tag_fourth, 24),
					ActivityGameWin.GAME_WIN_RESULT_CODE_LEVELS);
			assertTrue(MenuTest.shown(activity) instanceof PacksScreen);
			int shown = 0;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.findViewById(R.id.game_finished_message) != null) {
					shown++;
				}
			}
			assertEquals(1, shown);
		}
		// Stars earned: 23 one-star levels and 3 for level 24 of the first pack, plus 24
		// three-star levels in each of the other three packs: 23 + 3 + 216 = 242, out of 4 x 24 x
		// 3 = 288.
		assertEquals(activity.getString(R.string.game_finished_message, 23 + 3 + 3 * 24 * 3, 4 * 24 * 3),
				((TextView) dialogWith(R.id.game_finished_message).findViewById(R.id.game_finished_message)).getText()
						.toString());
	}
}
