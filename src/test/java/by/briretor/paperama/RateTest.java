/*
 * Checks when the game offers the rate prompt and what it gives. The first test goes through the
 * UI: it opens welcome level 5, forces a 95 per cent result into GameScreen and leaves through the
 * win screen's levels button. The second test calls RateOfferrer.isNeedToOfferRate directly on one
 * settings instance. That instance carries its state from call to call, so the order of those
 * calls matters.
 */
package by.briretor.paperama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import by.briretor.paperama.dialog.DialogRatePromt;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.GameScreen;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.util.RateOfferrer;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

/** The rate prompt after a good result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RateTest {

	@Test
	public void goodResultOffersRateWithHintsAndYesOpensTheMarket() throws Exception {
		PaperamaActivity activity = Game.startToMenu();
		SettingsManager settings = SettingsManager.getInstance(activity);
		int hints = settings.getHintPoints();
		// Level 5 of the welcome pack is enabled first so that grid position 4 (the fifth item)
		// opens a playable level.
		LevelManager.getInstance(activity).setLevelEnabled("welcome", 5, true);
		Game.click(activity, R.id.menu_play);
		Game.click(activity, R.id.level_pack_one);
		GridView grid = (GridView) activity.findViewById(R.id.levels_grid);
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Game.idle(2000);
		GameScreen game = (GameScreen) activity.getScreenContainer().findVisibleScreen();

		// level 5 solved with 95 per cent, the win screen's levels button
		Field progress = GameScreen.class.getDeclaredField("progress");
		progress.setAccessible(true);
		progress.setInt(game, 95);
		game.onDialogGameWinMenuSelected();
		Game.idle(500);
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG);
		assertTrue(prompt instanceof DialogRatePromt);
		// The hints are granted when the prompt is offered, before the player answers.
		assertEquals(hints + RateOfferrer.FREE_HINTS, settings.getHintPoints());

		// Yes starts an ACTION_VIEW intent to the store page and records that the offer was
		// accepted.
		prompt.getDialog().findViewById(R.id.rate_yes).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.fdgentertainment.paperama", market.getDataString());
		assertTrue(settings.isRateOfferAccepted());
	}

	/**
	 * The checks run in order on one settings instance: once accepted, no offer; level 4 is too
	 * early; 89 per cent is too low; level 5 at 90 is offered; level 11 is only six levels later
	 * and is refused; level 12 is seven later and is offered; after two offers, level 30 is
	 * refused.
	 */
	@Test
	public void rateIsOfferedTwiceAtMostFromLevelFiveSevenLevelsApart() {
		Game.reset();
		Context ctx = RuntimeEnvironment.getApplication();
		SettingsManager settings = SettingsManager.getInstance(ctx);
		settings.setRateOfferAccepted(true);
		assertFalse(offered(ctx, 5, 100));
		settings.setRateOfferAccepted(false);
		assertFalse(offered(ctx, 4, 100));
		assertFalse(offered(ctx, 5, 89));
		assertTrue(offered(ctx, 5, 90));
		assertFalse(offered(ctx, 11, 100));
		assertTrue(offered(ctx, 12, 97));
		assertFalse(offered(ctx, 30, 100));
		assertEquals(RateOfferrer.FREE_HINTS * 3, settings.getHintPoints());
	}

	private static boolean offered(Context ctx, int level, int percent) {
		return RateOfferrer.isNeedToOfferRate(ctx, new LevelInfo("welcome", level, 0, true), percent);
	}
}
