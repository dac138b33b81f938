/*
 * Robolectric tests of the ad flow, driven through PaperamaActivity and its AdManager. The helpers
 * count solved levels on a manager and ask it for the after-level interstitial. They then read
 * which ad appeared: the rewarded-offer dialog under Screen.DIALOG, or the last unit logged as
 * shown under the InterstitialAd tag. Saved settings persist between activities in a test, so
 * counters such as hint points and refusals carry over from call to call.
 */
package by.briretor.paperama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.util.Log;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import by.briretor.paperama.ad.AdManager;
import by.briretor.paperama.ad.AdmobMediationAdManager;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

/** The start-up ad, the after-level ads and the rewarded offer, on the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdsTest {

	private static final String FIRST = "welcome", OTHER = "animals";

	@Before
	public void clearLogs() {
		// Clearing ShadowLog keeps an earlier test's "shown" entries out of lastAd.
		ShadowLog.clear();
	}

	@Test
	public void startUpAdShowsFromTheSecondStartAndThePacksFollowItsClose() {
		PaperamaActivity first = Game.startToMenu();
		first.findViewById(R.id.menu_play).performClick();
		// On the first start, Play shows no start-up ad, and the packs screen follows after idle
		// time.
		assertEquals("", lastAd());
		Game.idle(2000);
		assertEquals(R.id.screen_packs, first.getScreenContainer().findVisibleScreen().getId());

		// the same saved settings, a new activity
		PaperamaActivity second = Game.startToMenu();
		second.findViewById(R.id.menu_play).performClick();
		// The second activity is not a first start, so Play shows the admob-startup unit and the
		// menu stays until idle time lets the packs follow.
		assertEquals("admob-startup", lastAd());
		assertEquals(R.id.screen_splash_menu, second.getScreenContainer().findVisibleScreen().getId());
		Game.idle(2000);
		assertEquals(R.id.screen_packs, second.getScreenContainer().findVisibleScreen().getId());
	}

	@Test
	public void rewardedOfferYesAddsTwoHintsAndNoCountsARefusal() {
		PaperamaActivity activity = Game.startToMenu();
		SettingsManager settings = SettingsManager.getInstance(activity);
		int hints = settings.getHintPoints();
		// Three levels per call: the first after-level ad is the interstitial, the next the
		// rewarded offer, and Yes adds two hint points.
		assertEquals("admob-levels", afterLevels(activity, FIRST, 8));
		assertEquals("offer", afterLevels(activity, FIRST, 10));
		offerButton(activity, R.id.video_offer_yes);
		assertEquals(hints + 2, settings.getHintPoints());
		assertEquals("admob-levels", afterLevels(activity, FIRST, 12));
		// the video shown is loaded again at the next offer, which misses it
		assertEquals("admob-levels", afterLevels(activity, FIRST, 14));
		// After an accepted offer, the offer returns on the third call; No leaves the hints
		// unchanged and counts one refusal.
		assertEquals("offer", afterLevels(activity, FIRST, 16));
		offerButton(activity, R.id.video_offer_no);
		assertEquals(hints + 2, settings.getHintPoints());
		assertEquals(1, settings.getVideoAdRefuseTimes());
	}

	@Test
	public void levelAdWaitsForEnoughLevelsAndSkipsTheTutorial() {
		PaperamaActivity activity = startWithoutMenu();
		// Expected thresholds on a fresh manager: two solved levels, or three for welcome levels
		// below 8, and welcome level 3 shows nothing even after five.
		assertFalse(shows(activity, 5, FIRST, 3));
		assertFalse(shows(activity, 1, OTHER, 1));
		assertTrue(shows(activity, 2, OTHER, 1));
		assertFalse(shows(activity, 2, FIRST, 7));
		assertTrue(shows(activity, 3, FIRST, 7));
		assertTrue(shows(activity, 2, FIRST, 8));
		// a shown ad starts the count again
		AdManager ads = activity.getAdManager();
		assertTrue(shows(activity, ads, 2, OTHER, 1));
		// One level after a shown ad falls below the two-level threshold.
		assertFalse(shows(activity, ads, 1, OTHER, 2));
	}

	@Test
	public void levelAdChoiceFollowsTheLastAdAndTheRefusals() {
		PaperamaActivity activity = startWithoutMenu();
		SettingsManager settings = SettingsManager.getInstance(activity);
		assertEquals("admob-levels", afterLevels(activity, FIRST, 8));
		// The interstitial is recorded as the last shown ad type, which the next choice reads.
		assertEquals("INTERSTITIAL_BANNER", settings.getLastShownAdTypeString());
		// no offer before welcome level 8
		assertEquals("admob-levels", afterLevels(activity, FIRST, 7));
		assertEquals("offer", afterLevels(activity, OTHER, 1));
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG)).dismiss();
		Game.idle(100);
		// refused twice: the interstitial comes first
		settings.setVideoAdRefuseTimes(2);
		assertEquals("admob-levels", afterLevels(activity, OTHER, 2));
		settings.setLastShownAdTypeString("VIDEO_AD");
		// A last type of VIDEO_AD also leads to the interstitial.
		assertEquals("admob-levels", afterLevels(activity, OTHER, 3));
		// the after-level ad shown and not yet closed and loaded again: the reserve one
		AdManager ads = activity.getAdManager();
		assertTrue(shows(activity, ads, 2, OTHER, 4));
		settings.setLastShownAdTypeString("VIDEO_AD");
		assertTrue(shows(activity, ads, 2, OTHER, 5));
		assertEquals("admob-unit", lastAd());
	}

	private static PaperamaActivity startWithoutMenu() {
		Game.reset();
		// setup runs the activity through create, start, resume and visible without any menu
		// clicks.
		return Robolectric.buildActivity(PaperamaActivity.class).setup().get();
	}

	/** Counts levels on a new manager, as GameScreen does, and asks it for the after-level ad. */
	private static boolean shows(PaperamaActivity activity, int levels, String pack, int number) {
		AdManager ads = new AdmobMediationAdManager(activity);
		ads.onCreate(activity);
		ads.onResume(activity);
		return shows(activity, ads, levels, pack, number);
	}

	private static boolean shows(PaperamaActivity activity, AdManager ads, int levels, String pack, int number) {
		for (int i = 0; i < levels; i++) {
			ads.increaseAdLevelCounter();
		}
		return ads.showInterstitialAd(activity, pack, number);
	}

	/** Three levels solved, then the after-level ad: "offer" for the rewarded offer, else the ad unit shown. */
	private static String afterLevels(PaperamaActivity activity, String pack, int number) {
		// Cleared first so lastAd sees only this call's ad, and the assert requires the call
		// itself to report a show.
		ShadowLog.clear();
		assertTrue(shows(activity, activity.getAdManager(), 3, pack, number));
		// Idle time lets the offer dialog attach, or the interstitial log its show, before the
		// check.
		Game.idle(500);
		return activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG) != null ? "offer" : lastAd();
	}

	private static void offerButton(PaperamaActivity activity, int id) {
		DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG);
		offer.getDialog().findViewById(id).performClick();
		Game.idle(500);
	}

	/** The ad unit the interstitial stand-in showed last, or "". */
	private static String lastAd() {
		String unit = "";
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("InterstitialAd");
		for (ShadowLog.LogItem item : logs) {
			// Only debug entries beginning "shown " count. substring(6) drops that prefix, so
			// "shown admob-levels" yields "admob-levels", and the last match wins.
			if (item.type == Log.DEBUG && item.msg.startsWith("shown ")) {
				unit = item.msg.substring(6);
			}
		}
		return unit;
	}
}
