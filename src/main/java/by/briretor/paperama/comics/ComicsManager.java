/*
 * Decides which levels of a pack end with an illustrated comic, shows a one-letter icon per pack,
 * and launches the matching illustration screen. setContext must run before hasComics, because
 * hasComics reads a string resource through the stored static context. showComics maps the pack
 * tag to one of four illustration activities and the level to a start state. It also passes the
 * current volume and records the showing in settings. A pack's comics are unskippable the first
 * time; later showings carry a skip flag.
 */
package by.briretor.paperama.comics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import by.briretor.paperama.BirdsIllustrationActivity;
import by.briretor.paperama.FoxIllustrationActivity;
import by.briretor.paperama.HeronIllustrationActivity;
import by.briretor.paperama.OwlIllustrationActivity;
import by.briretor.paperama.illustration.BirdsGdxGame;
import by.briretor.paperama.illustration.FoxGdxGame;
import by.briretor.paperama.illustration.HeronGdxGame;
import by.briretor.paperama.illustration.OwlGdxGame;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

import java.util.Arrays;

public class ComicsManager {
	public static final int COMICS_LEVEL_FIRST = 7;
	public static final int COMICS_LEVEL_SECOND = 15;
	public static final int COMICS_LEVEL_THIRD = 23;
	
	/**
	 * Arrays.binarySearch only works on ascending values, so any new comic level must keep this
	 * array sorted.
	 */
	private static final int[] COMICS_LEVEL_INDEXES = {
		COMICS_LEVEL_FIRST, COMICS_LEVEL_SECOND, COMICS_LEVEL_THIRD
	};
	
	
	/**
	 * Shared by all static calls; until setContext has run, hasComics throws a
	 * NullPointerException when it dereferences this.
	 */
	private static Context sContext;
	
	public static void setContext(Context ctx) {
		sContext = ctx;
	}
	
	public static boolean hasComics(String tag, int level) {
		String bonusTag = sContext.getString(R.string.packs_box_levels_tag_bonus_1);
		// The bonus pack never has comics; for other tags, level 15 is found at index 1 and
		// returns true, while level 16 gives a negative insertion point and returns false.
		return !bonusTag.equals(tag) && Arrays.binarySearch(COMICS_LEVEL_INDEXES, level) >= 0;
	}
	
	/**
	 * Compares the tag against the first three pack tags; any other tag, including null, falls
	 * through to the last branch, since equals on a null argument returns false.
	 */
	public static void setComicsIcon(String tag, TextView text) {
		Context ctx = text.getContext();
		
		if (ctx.getString(R.string.packs_box_levels_tag_first).equals(tag)) {
			text.setText("D");
		} else if (ctx.getString(R.string.packs_box_levels_tag_second).equals(tag)) {
			text.setText("R");
		} else if (ctx.getString(R.string.packs_box_levels_tag_third).equals(tag)) {
			text.setText("A");
		} else {
			text.setText("H");
		}
	}
	
	public static void showComics(Activity activity, String tag, int level) {
		Intent intent = new Intent();
		
		if (activity.getString(R.string.packs_box_levels_tag_first).equals(tag)) {
			intent.setComponent(new ComponentName(activity, BirdsIllustrationActivity.class));
			
			// A level other than the three comic levels adds no EXTRA_START_STATE extra, so the
			// illustration gets no start state from here.
			switch (level) {
			case COMICS_LEVEL_FIRST:
				intent.putExtra("EXTRA_START_STATE", BirdsGdxGame.START_STATE_SUNRISE);
				break;
			case COMICS_LEVEL_SECOND:
				intent.putExtra("EXTRA_START_STATE", BirdsGdxGame.START_STATE_RELOCATION);
				break;
			case COMICS_LEVEL_THIRD:
				intent.putExtra("EXTRA_START_STATE", BirdsGdxGame.START_STATE_FLY_AWAY);
				break;
			}
		} else if (activity.getString(R.string.packs_box_levels_tag_second).equals(tag)) {
			intent.setComponent(new ComponentName(activity, FoxIllustrationActivity.class));
			
			switch (level) {
			case COMICS_LEVEL_FIRST:
				intent.putExtra("EXTRA_START_STATE", FoxGdxGame.START_STATE_CLOUDS_WIND);
				break;
			case COMICS_LEVEL_SECOND:
				intent.putExtra("EXTRA_START_STATE", FoxGdxGame.START_STATE_LITTLE_MOVE);
				break;
			case COMICS_LEVEL_THIRD:
				intent.putExtra("EXTRA_START_STATE", FoxGdxGame.START_STATE_RUN_AWAY);
				break;
			}
		} else if (activity.getString(R.string.packs_box_levels_tag_third).equals(tag)) {
			intent.setComponent(new ComponentName(activity, HeronIllustrationActivity.class));
	
			switch (level) {
			case COMICS_LEVEL_FIRST:
				intent.putExtra("EXTRA_START_STATE", HeronGdxGame.START_STATE_SUN_CLOUDS);
				break;
			case COMICS_LEVEL_SECOND:
				intent.putExtra("EXTRA_START_STATE", HeronGdxGame.START_STATE_LITTLE_MOVE);
				break;
			case COMICS_LEVEL_THIRD:
				intent.putExtra("EXTRA_START_STATE", HeronGdxGame.START_STATE_FLY_AWAY);
				break;
			}
		} else if (activity.getString(R.string.packs_box_levels_tag_fourth).equals(tag)) {
			intent.setComponent(new ComponentName(activity, OwlIllustrationActivity.class));
			
			switch (level) {
			case COMICS_LEVEL_FIRST:
				intent.putExtra("EXTRA_START_STATE", OwlGdxGame.START_STATE_STARS_MOON);
				break;
			case COMICS_LEVEL_SECOND:
				intent.putExtra("EXTRA_START_STATE", OwlGdxGame.START_STATE_WAKE_UP);
				break;
			case COMICS_LEVEL_THIRD:
				intent.putExtra("EXTRA_START_STATE", OwlGdxGame.START_STATE_FLY_AWAY);
				break;
			}
		}
		
		// Gives the illustration activity the app's current sound volume, since it plays its own
		// audio.
		intent.putExtra("VOLUME", SoundManager.getVolume(activity.getApplicationContext()));
		
		// The flag is saved before launching, so the first showing has no CAN_SKIP extra and every
		// later showing of the same pack gets CAN_SKIP=true.
		boolean shown = SettingsManager.getInstance(activity.getApplicationContext()).isComicsShown(tag);
		
		if (shown) {
			intent.putExtra("CAN_SKIP", true);
		} else {
			SettingsManager.getInstance(activity.getApplicationContext()).setComicsShown(tag, true);
		}
		
		activity.startActivity(intent);
		// Must come right after startActivity so the fade replaces the default transition for that
		// launch.
		activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}
}
