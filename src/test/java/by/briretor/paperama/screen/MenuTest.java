/*
 * Drives the real activity from its menu under Robolectric on an 800×480 landscape screen, and
 * checks views, saved settings and the sounds played. Its static helpers read SoundManager's
 * private pool and player by reflection, touch views through the window and report the visible
 * screen; PacksAndLevelsTest calls them too. Tests that depend on sound settings call Game.reset
 * and write the settings before Game.startToMenu, so the menu is built with them.
 */
package by.briretor.paperama.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import by.briretor.paperama.Game;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.ad.AdManager;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

/** Music, effects, exit and about, from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	/**
	 * getDeclaredField finds only fields declared on the object's own runtime class, not inherited
	 * ones; reflection failures are rethrown unchecked so callers, lambdas included, need no
	 * throws clause.
	 */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static ShadowSoundPool sounds(PaperamaActivity activity) {
		// Robolectric's shadow of the pool records each resource played, and wasResourcePlayed and
		// clearPlayed work on that record.
		return shadowOf((SoundPool) field(SoundManager.getInstance(activity), "pool"));
	}

	static MediaPlayer music(PaperamaActivity activity) {
		// Null until music has first started, as the first test checks.
		return (MediaPlayer) field(SoundManager.getInstance(activity), "player");
	}

	/** Draws the window as the display would, frame by frame, through a screen switch. */
	static void drawSwitch(PaperamaActivity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 6; i++) {
			// A 16 ms first step, about one frame, then five of 150 ms: 766 ms in all, with the
			// whole view tree drawn into the window-sized bitmap after each step.
			Game.idle(i == 0 ? 16 : 150);
			root.draw(new Canvas(bitmap));
		}
	}

	static void touch(PaperamaActivity activity, View view, int action) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Aims at the view's centre in window coordinates: a 200×60 view at (100, 40) is touched
		// at (200, 70). Going through the activity sends the event down the whole window.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2,
				at[1] + view.getHeight() / 2, 0));
	}

	static Screen shown(PaperamaActivity activity) {
		return activity.getScreenContainer().findVisibleScreen();
	}

	private static SettingsManager settings() {
		// The application context lets settings be written before any activity exists.
		return SettingsManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void musicToggleStartsPausesAndResumes() {
		Game.reset();
		settings().setMusicToggled(false);
		PaperamaActivity activity = Game.startToMenu();
		ToggleButton toggle = activity.findViewById(R.id.menu_sound_toggle);
		assertFalse(toggle.isChecked());
		// Music was off at start, so no player was made.
		assertNull(music(activity));

		Game.click(activity, R.id.menu_sound_toggle);
		assertTrue(toggle.isChecked());
		assertTrue(settings().isMusicToggled());
		// Waits rather than asserting at once, since playback may begin after the click returns.
		Game.until(() -> music(activity) != null && music(activity).isPlaying());
		MediaPlayer player = music(activity);

		Game.click(activity, R.id.menu_sound_toggle);
		assertFalse(settings().isMusicToggled());
		assertFalse(player.isPlaying());

		Game.click(activity, R.id.menu_sound_toggle);
		assertTrue(settings().isMusicToggled());
		// Turning music off paused the player, and turning it on resumed the same instance rather
		// than making a new one.
		assertSame(player, music(activity));
		assertTrue(player.isPlaying());
	}

	@Test
	public void effectsToggleSilencesEffects() {
		Game.reset();
		settings().setSfxToggled(false);
		PaperamaActivity activity = Game.startToMenu();
		ToggleButton toggle = activity.findViewById(R.id.menu_sfx_toggle);
		assertFalse(toggle.isChecked());

		Game.click(activity, R.id.menu_about);
		// With effects off no click was recorded, so the later check can only pass on a click made
		// after the toggle.
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.sound_button_click));
		activity.onBackPressed();
		Game.idle(2000);

		Game.click(activity, R.id.menu_sfx_toggle);
		assertTrue(toggle.isChecked());
		assertTrue(settings().isSfxToggled());
		Game.click(activity, R.id.menu_about);
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.sound_button_click));
	}

	@Test
	public void backAsksBeforeExit() {
		PaperamaActivity activity = Game.startToMenu();
		final List<String> calls = new ArrayList<>();
		final AdManager ads = activity.getAdManager();
		// Proxy.newProxyInstance takes only interfaces, so AdManager is one; each call is recorded
		// by name, then forwarded to the real manager.
		AdManager recording = (AdManager) Proxy.newProxyInstance(AdManager.class.getClassLoader(),
				new Class<?>[] { AdManager.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.invoke(ads, args);
				});
		try {
			Field field = PaperamaActivity.class.getDeclaredField("adManager");
			field.setAccessible(true);
			// The recorder replaces the activity's private field so the exit prompt's calls pass
			// through it.
			field.set(activity, recording);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}

		activity.onBackPressed();
		Game.idle(500);
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.sound_window_open));
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG);
		// No closes the prompt with its sound and leaves the activity running on the menu.
		prompt.getDialog().findViewById(R.id.exit_promt_no).performClick();
		Game.idle(500);
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.sound_window_close));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG));
		assertFalse(activity.isFinishing());
		assertTrue(shown(activity) instanceof SplashMenuScreen);

		activity.onBackPressed();
		Game.idle(500);
		prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Screen.DIALOG);
		// Yes tells the ad manager the exit was confirmed and finishes the activity.
		prompt.getDialog().findViewById(R.id.exit_promt_yes).performClick();
		assertTrue(calls.contains("onExitPromtConfirmed"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storeOpensFromTheMenuAndBackReturns() {
		PaperamaActivity activity = Game.startToMenu();
		Game.click(activity, R.id.menu_store);
		assertTrue(shown(activity) instanceof StoreScreen);
		activity.onBackPressed();
		Game.idle(2000);
		assertTrue(shown(activity) instanceof SplashMenuScreen);
	}

	@Test
	public void aboutScrollsByItselfUntilTouched() throws Exception {
		PaperamaActivity activity = Game.startToMenu();
		Game.click(activity, R.id.menu_about);
		assertTrue(shown(activity) instanceof AboutScreen);
		String text = ((TextView) activity.findViewById(R.id.about_message)).getText().toString();
		String[] lines = activity.getResources().getStringArray(R.array.about_lines);
		assertTrue(text.startsWith(lines[0] + "\n\n" + lines[1]));
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		// Lines are joined by a blank line, and the text ends with "Version " and the installed
		// versionName.
		assertTrue(text.endsWith(lines[3] + "\n\nVersion " + version));

		ScrollView scroll = activity.findViewById(R.id.about_scroll_view);
		// The largest scrollY reachable: content height minus viewport height, for example 1200 −
		// 400 = 800.
		int end = scroll.getChildAt(0).getHeight() - scroll.getHeight();
		assertTrue(end > 0);
		int top = 0;
		// Polls every 100 ms for up to 10 s, keeping the highest position seen, and stops once the
		// bottom is reached.
		for (int i = 0; i < 100 && top < end; i++) {
			Game.idle(100);
			top = Math.max(top, scroll.getScrollY());
		}
		assertEquals(end, top);
		Game.idle(1000);
		// A second after reaching the bottom, the text has started moving back up.
		assertTrue(scroll.getScrollY() < end);

		touch(activity, scroll, MotionEvent.ACTION_DOWN);
		int held = scroll.getScrollY();
		Game.idle(1000);
		// The automatic scroll holds while a finger is down and moves again after it lifts.
		assertEquals(held, scroll.getScrollY());
		touch(activity, scroll, MotionEvent.ACTION_UP);
		Game.idle(1000);
		assertNotEquals(held, scroll.getScrollY());

		Game.click(activity, R.id.about_button_1);
		assertTrue(shown(activity) instanceof SplashMenuScreen);
		Game.click(activity, R.id.menu_about);
		activity.onBackPressed();
		Game.idle(2000);
		assertTrue(shown(activity) instanceof SplashMenuScreen);
	}
}
