/*
 * Checks where the third pack shows comics and how ComicsManager starts them. hasComics marks the
 * level values 7, 15 and 23 of that pack and nothing in a bonus pack. showComics starts
 * HeronIllustrationActivity with a start state for each checkpoint and a skip flag that appears
 * only once a viewing is saved in SettingsManager.
 */
package by.briretor.paperama.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import by.briretor.paperama.HeronIllustrationActivity;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ComicsManagerTest {

	@Test
	public void checkpointsAndSkip() {
		// A fresh SettingsManager holds no recorded viewing, so the first showComics below counts
		// as the first ever.
		ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
		Activity activity = Robolectric.setupActivity(Activity.class);
		ComicsManager.setContext(activity);
		String third = activity.getString(R.string.packs_box_levels_tag_third);
		for (int level = 0; level < 30; level++) {
			assertEquals(level == 7 || level == 15 || level == 23, ComicsManager.hasComics(third, level));
		}
		assertFalse(ComicsManager.hasComics(activity.getString(R.string.packs_box_levels_tag_bonus_1), 7));

		// The first viewing cannot be skipped; it is recorded, so later ones can.
		ComicsManager.showComics(activity, third, 15);
		Intent first = shadowOf(activity).getNextStartedActivity();
		assertEquals(HeronIllustrationActivity.class.getName(), first.getComponent().getClassName());
		// Checkpoint 15 maps to start state 1, and 23 to start state 2.
		assertEquals(1, first.getIntExtra("EXTRA_START_STATE", -1));
		assertFalse(first.hasExtra("CAN_SKIP"));
		ComicsManager.showComics(activity, third, 23);
		Intent second = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, second.getIntExtra("EXTRA_START_STATE", -1));
		assertTrue(second.getBooleanExtra("CAN_SKIP", false));
	}
}
