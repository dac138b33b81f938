package by.briretor.paperama;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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

	/** Launches PaperamaActivity and runs the splash until the menu shows. */
	public static PaperamaActivity startToMenu() {
		PaperamaActivity activity = Robolectric.buildActivity(PaperamaActivity.class).setup().get();
		final View play = activity.findViewById(R.id.menu_play);
		until(() -> play.getVisibility() == View.VISIBLE);
		idle(1000);
		return activity;
	}

	/** Clicks a view of the activity and lets the screen switch finish. */
	public static void click(PaperamaActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle(2000);
	}
}
