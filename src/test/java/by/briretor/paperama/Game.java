package by.briretor.paperama;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.store.PriceHolder;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

/**
 * Test helper: starts the game as a player does and runs its main looper.
 */
public class Game {

	/** Runs the main looper for the given time of the game's clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, letting background threads work meanwhile. */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	/** Launches afresh and runs the splash until the menu shows. */
	public static PaperamaActivity startToMenu() {
		reset();
		PaperamaActivity activity = launch();
		final View play = activity.findViewById(R.id.menu_play);
		until(() -> play.getVisibility() == View.VISIBLE);
		idle(1000);
		return activity;
	}

	/**
	 * Launches the manifest's launcher activity as Android does, with window focus. Robolectric's
	 * media player plays any sound for 3 s.
	 */
	public static PaperamaActivity launch() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(PaperamaActivity.class, launch).setup().windowFocusChanged(true).get();
	}

	/** Drops the game's singletons, which would outlive Robolectric's fresh application. */
	public static void reset() {
		try {
			for (Class<?> type : new Class<?>[] { LevelManager.class, SettingsManager.class, SoundManager.class,
					PriceHolder.class }) {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks a view of the activity and lets the screen switch finish. */
	public static void click(PaperamaActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle(2000);
	}
}
