/*
 * Reports gameplay, hint and store events to a Google Analytics tracker, and reports activity
 * session start and stop to Google Analytics and Flurry. Each public method does nothing when
 * Consts.DEBUG is true. The tracker is built once per instance from the R.xml.analytics
 * configuration and is shared by all event methods. The string constants are categories, each
 * followed by the action names used under it. Only the category, action and label overload also
 * forwards the event to Flurry.
 */
package by.briretor.paperama.statistics;

import android.app.Activity;
import android.content.Context;

import by.briretor.paperama.Consts;

import com.fdgentertainment.paperama.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class StatisticsFacade {

	/**
	 * Each CATEGORY_ value is passed as the category, and the EVENT_ values after it are the
	 * actions used with that category.
	 */
	public static String CATEGORY_LEVELS = "levels";
	public static String EVENT_LEVEL_TIME = "solve_time";
	public static String EVENT_LEVEL_STARS = "solve_stars";
	public static String EVENT_LEVEL_OPENED_HINTS = "solve_opened_hints";
	public static String EVENT_LEVEL_OPENED = "opened";

	public static String CATEGORY_HINTS = "hints";
	public static String EVENT_HINT_GET_OK = "get_hint_succeed";
	public static String EVENT_HINT_GET_FAIL = "get_hint_failed";
	public static String EVENT_HINT_OPENED = "hint_opened";
	public static String EVENT_HINT_SHOW = "show_prev";

	public static String CATEGORY_STORE = "store";
	public static String EVENT_PURCHASED = "purchased";
	public static String EVENT_WANTED = "wanted";
	public static String EVENT_ERROR_NO_BILLING = "error_no_billing";
	public static String EVENT_ERROR_EXCEPTION = "error_exception";
	
	public static String CATEGORY_VIDEO_AD = "video_ads";
	
	/**
	 * Built in the constructor, so every event from one instance goes to the same tracker.
	 */
	private final Tracker tracker;
	
	public StatisticsFacade(Context context) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		tracker = analytics.newTracker(R.xml.analytics);
	}
	
	public void startSession(final Activity activity) {
		if (!Consts.DEBUG) {
			onStartSession(activity);
		}
	}
	
	public void endSession(final Activity activity) {
		if (!Consts.DEBUG) {
			onStopSession(activity);
		}
	}
	
	/**
	 * The value is sent as the numeric event value, for example a solve time under
	 * CATEGORY_LEVELS.
	 */
	public void onEvent(final Activity activity, final String category,
			final String action, final String label, final long value) {
		if (!Consts.DEBUG) {
			Map<String, String> event = new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value).build();
			tracker.send(event);
		}
	}
	
	public void onEvent(final Activity activity, final String category,
			final String action, final String label) {
		if (!Consts.DEBUG) {
			Map<String, String> event = new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label).build();
			tracker.send(event);
			// Flurry receives the map built for Google Analytics as its parameters, with the
			// category as the event name.
			FlurryAgent.onEvent(category, event);
		}
	}

	public void onEvent(final Activity activity, final String category,
			final String action) {
		if (!Consts.DEBUG) {
			Map<String, String> event = new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action).build();
			tracker.send(event);
		}
	}
	
	/**
	 * Error reports reuse the event format: desc goes in the action field, and fatal goes in the
	 * label field.
	 */
	public void onError(final Activity activity, final String category, final String desc, final String fatal) {
		if (!Consts.DEBUG) {
			Map<String, String> event = new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(desc)
					.setLabel(fatal).build();
			tracker.send(event);
		}
	}
	
	/**
	 * The Flurry session key is read from a string resource each time a session starts.
	 */
	private void onStartSession(final Activity activity) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplicationContext());
		analytics.reportActivityStart(activity);
		FlurryAgent.onStartSession(activity, activity.getString(R.string.flurry_key));
	}
	
	/**
	 * Static because it uses only the activity passed in; it undoes what onStartSession reports.
	 */
	private static void onStopSession(final Activity activity) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplicationContext());
		analytics.reportActivityStop(activity);
		FlurryAgent.onEndSession(activity);
	}

}
