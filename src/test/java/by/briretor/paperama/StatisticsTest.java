/*
 * Starts the activity, asks for the first hint pack, then pauses and stops. It reads the messages
 * logged under three analytics tags and checks them in order. Logs are cleared first, so only this
 * run's messages count. Flurry's session must wrap the store event, and the Tracker must send the
 * same category, action and label.
 */
package by.briretor.paperama;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.fdgentertainment.paperama.R;

/** Sessions and events reach the analytics stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StatisticsTest {

	@Test
	public void sessionsFollowTheActivityAndEventsReachTheStandIns() {
		Game.reset();
		ShadowLog.clear();
		ActivityController<PaperamaActivity> controller = Robolectric.buildActivity(PaperamaActivity.class).setup();
		controller.get().startPurchaseHints(R.string.store_hint_sku_1);
		controller.pause().stop();
		assertEquals(List.of("activity start: PaperamaActivity", "activity stop: PaperamaActivity"),
				logs("GoogleAnalytics"));
		assertEquals(List.of("session start: PaperamaActivity",
				"event store: {category=store, action=wanted, label=hints_pack_1}", "session end: PaperamaActivity"),
				logs("FlurryAgent"));
		assertEquals(List.of("send: {category=store, action=wanted, label=hints_pack_1}"), logs("Tracker"));
	}

	/**
	 * Keeps only the message text, in the order ShadowLog recorded it.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
