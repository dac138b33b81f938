/*
 * Holds game settings and counters in one private shared-preferences file, reached through a
 * lazily created singleton bound to the application context. Each value has a getter with a fixed
 * default, used when the key is absent, and a setter that writes only that key and commits
 * synchronously. The values cover the hint balance, dialog flags, per-pack comics flags, audio
 * toggles, the rating-offer bookkeeping used by RateOfferrer, sign-in and ad counters, and the
 * state of the bonus image tiles, which is stored as a JSON array string.
 */
package by.briretor.paperama.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsManager {

	private static SettingsManager instance;
	private SharedPreferences prefs;

	/**
	 * synchronized makes concurrent first calls share a single instance instead of each building
	 * its own.
	 */
	public static synchronized SettingsManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new SettingsManager(ctx.getApplicationContext());
		}
		return instance;
	}

	private SettingsManager(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static final String PREFS_NAME = "prefs";
	private static final String HINT_POINTS_KEY = "hint_points";
	private static final String SHOW_CONGRATS_KEY = "show_congrats";
	private static final String SOLVED_PACK_KEY = "solved_pack";
	/**
	 * Formatted with a pack tag so each pack gets its own key; for example, the tag forest gives
	 * comics_shown_forest.
	 */
	private static final String COMICS_SHOWN_KEY_FORMAT = "comics_shown_%s";
	/**
	 * Despite the key name, this flag is what isMusicToggled and setMusicToggled read and write.
	 */
	private static final String SOUND_TOGGLED = "sound_toggled";
	private static final String SFX_TOGGLED = "sfx_toggled";
	private static final String LAST_LEVEL_RATE_OFFERED = "last_level_rate_offered";
	private static final String RATE_OFFER_COUNTER = "rate_offer_counts";
	private static final String RATE_OFFER_ACCEPTER = "rate_offer_accepted";
	private static final String FIRST_START = "first_start";
	private static final String AUTO_SIGN_IN_ALLOWED = "auto_sign_in_allowed";
	private static final String LAST_SHOWN_AD_TYPE_STRING = "last_shown_ad_type";
	private static final String VUNGLE_SHOWN_TIMES = "vungle_shown_times";
	private static final String ADCOLONY_SHOWN_TIMES = "adcolony_shown_times";
	private static final String VIDEO_AD_REFUSE_TIMES = "video_ad_refuse_times";
	private static final String BONUS_IMAGE_TILES_VISIBILITY = "bonus_image_tiles_visibility";
	private static final String BONUS_DIALOG_SHOWN = "bonus_dialog_shown";
	private static final String BONUS_TILES_CAN_OPEN = "bonus_tiles_can_open";

	public void setHintPoints(int hintPoints) {
		Editor editor = prefs.edit();
		editor.putInt(HINT_POINTS_KEY, hintPoints);
		// commit blocks until the value is saved, so the read-modify-write done by RateOfferrer
		// sees each new balance.
		editor.commit();
	}

	public int getHintPoints() {
		// A fresh install reads FREE_HINTS, so if no points have been spent, the first rating
		// offer brings the balance to 6.
		return prefs.getInt(HINT_POINTS_KEY, RateOfferrer.FREE_HINTS);
	}

	public boolean isShowCongratsDialog() {
		return prefs.getBoolean(SHOW_CONGRATS_KEY, false);
	}

	public void setShowCongratsDialog(boolean show) {
		Editor editor = prefs.edit();
		editor.putBoolean(SHOW_CONGRATS_KEY, show);
		editor.commit();
	}

	public String getSolvedPackTag() {
		return prefs.getString(SOLVED_PACK_KEY, null);
	}

	public void setSolvedPackTag(String packTag) {
		Editor editor = prefs.edit();
		editor.putString(SOLVED_PACK_KEY, packTag);
		editor.commit();
	}

	public void setComicsShown(String packTag, boolean shown) {
		Editor editor = prefs.edit();
		// String.format turns a null tag into the text "null", so a null pack still gets a key of
		// its own.
		editor.putBoolean(String.format(COMICS_SHOWN_KEY_FORMAT, packTag), shown);
		editor.commit();
	}

	public boolean isComicsShown(String packTag) {
		return prefs.getBoolean(String.format(COMICS_SHOWN_KEY_FORMAT, packTag), false);
	}

	public boolean isMusicToggled() {
		// Music and sound effects both count as on until a setter stores otherwise.
		return prefs.getBoolean(SOUND_TOGGLED, true);
	}

	public void setMusicToggled(boolean musicToggled) {
		Editor editor = prefs.edit();
		editor.putBoolean(SOUND_TOGGLED, musicToggled);
		editor.commit();
	}

	public boolean isSfxToggled() {
		return prefs.getBoolean(SFX_TOGGLED, true);
	}

	public void setSfxToggled(boolean sfxToggled) {
		Editor editor = prefs.edit();
		editor.putBoolean(SFX_TOGGLED, sfxToggled);
		editor.commit();
	}

	public int getLastLevelRateOffered() {
		// -1 means no offer has been recorded; RateOfferrer treats any value of 0 or below as that
		// case.
		return prefs.getInt(LAST_LEVEL_RATE_OFFERED, -1);
	}

	public int getRateOfferCounts() {
		return prefs.getInt(RATE_OFFER_COUNTER, 0);
	}

	public void setRateOfferCounts(int counter) {
		Editor editor = prefs.edit();
		editor.putInt(RATE_OFFER_COUNTER, counter);
		editor.commit();
	}

	public void setLastLevelRateOffered(int levelNumber) {
		Editor editor = prefs.edit();
		editor.putInt(LAST_LEVEL_RATE_OFFERED, levelNumber);
		editor.commit();
	}

	public boolean isRateOfferAccepted() {
		return prefs.getBoolean(RATE_OFFER_ACCEPTER, false);
	}

	public void setRateOfferAccepted(boolean accepted) {
		Editor editor = prefs.edit();
		editor.putBoolean(RATE_OFFER_ACCEPTER, accepted);
		editor.commit();
	}

	public boolean isFirstStart() {
		// Reads true until setFirstStart(false) has been stored.
		return prefs.getBoolean(FIRST_START, true);
	}

	public void setFirstStart(boolean firstStart) {
		Editor editor = prefs.edit();
		editor.putBoolean(FIRST_START, firstStart);
		editor.commit();
	}

	public boolean isAutoSignInAllowed() {
		return prefs.getBoolean(AUTO_SIGN_IN_ALLOWED, false);
	}

	public void setAutoSignInAllowed(boolean allowed) {
		Editor editor = prefs.edit();
		editor.putBoolean(AUTO_SIGN_IN_ALLOWED, allowed);
		editor.commit();
	}

	public String getLastShownAdTypeString() {
		return prefs.getString(LAST_SHOWN_AD_TYPE_STRING, null);
	}

	public void setLastShownAdTypeString(String adType) {
		Editor editor = prefs.edit();
		editor.putString(LAST_SHOWN_AD_TYPE_STRING, adType);
		editor.commit();
	}

	public void setVungleShownTimes(int times) {
		Editor editor = prefs.edit();
		editor.putInt(VUNGLE_SHOWN_TIMES, times);
		editor.commit();
	}

	public int getVungleShownTimes() {
		// The ad counters start at 0 and setters overwrite them, so callers read, increment and
		// write back themselves.
		return prefs.getInt(VUNGLE_SHOWN_TIMES, 0);
	}

	public void setAdcolonyShownTimes(int times) {
		Editor editor = prefs.edit();
		editor.putInt(ADCOLONY_SHOWN_TIMES, times);
		editor.commit();
	}

	public int getAdcolonyShownTimes() {
		return prefs.getInt(ADCOLONY_SHOWN_TIMES, 0);
	}

	public void setVideoAdRefuseTimes(int times) {
		Editor editor = prefs.edit();
		editor.putInt(VIDEO_AD_REFUSE_TIMES, times);
		editor.commit();
	}

	public int getVideoAdRefuseTimes() {
		return prefs.getInt(VIDEO_AD_REFUSE_TIMES, 0);
	}

	/**
	 * Returns null both when nothing is stored and when the stored text does not parse as a JSON
	 * array of numbers, so callers cannot tell these cases apart; a stored "[]" gives a
	 * zero-length array.
	 */
	public int[] getBonusImageTilesVisibility() {
		int[] result = null;
		String string = prefs.getString(BONUS_IMAGE_TILES_VISIBILITY, null);
		if (TextUtils.isEmpty(string)) {
			result = null;
		} else {
			try {
				JSONArray tree = new JSONArray(string);
				int size = tree.length();
				result = new int[size];
				for (int i = 0; i < size; i++) {
					result[i] = tree.getInt(i);
				}
			} catch (JSONException e) {
				Log.e("SettingsManager", "can't parse tiles visibility json array", e);
				result = null;
			}
		}
		return result;
	}

	public void setBonusImageTilesVisibility(int[] tiles) {
		JSONArray tree = new JSONArray();
		// tiles must not be null; values are written in order, so a round trip keeps order and
		// length, and {0,1,1} is stored as [0,1,1].
		for (int tile : tiles) {
			tree.put(tile);
		}
		String result = tree.toString();
		Editor editor = prefs.edit();
		editor.putString(BONUS_IMAGE_TILES_VISIBILITY, result);
		editor.commit();
	}

	public boolean isBonusDialogShown() {
		return prefs.getBoolean(BONUS_DIALOG_SHOWN, false);
	}

	public void setBonusDialogShown(boolean shown) {
		Editor editor = prefs.edit();
		editor.putBoolean(BONUS_DIALOG_SHOWN, shown);
		editor.commit();
	}

	/**
	 * Holds one tile number rather than a list; reads give 0 until it is set.
	 */
	public void setBonusTileCanOpen(int tileNumber) {
		Editor editor = prefs.edit();
		editor.putInt(BONUS_TILES_CAN_OPEN, tileNumber);
		editor.commit();
	}

	public int getBonusTileCanOpen() {
		return prefs.getInt(BONUS_TILES_CAN_OPEN, 0);
	}
}
