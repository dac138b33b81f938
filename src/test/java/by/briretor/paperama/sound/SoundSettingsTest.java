/*
 * Checks that SettingsManager has music and effects on after Game.reset, that values written
 * through it are read back by a newly fetched instance after another reset, and that
 * SoundManager.getVolume gives 0 once both are off.
 */
package by.briretor.paperama.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.briretor.paperama.Game;
import by.briretor.paperama.util.SettingsManager;

/** The music and effects toggles: on until the player turns them off, then saved. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

	@Test
	public void togglesStartOnAndStaySaved() {
		Game.reset();
		Context app = RuntimeEnvironment.getApplication();
		SettingsManager settings = SettingsManager.getInstance(app);
		assertTrue(settings.isMusicToggled());
		assertTrue(settings.isSfxToggled());
		settings.setMusicToggled(false);
		settings.setSfxToggled(false);

		Game.reset();
		settings = SettingsManager.getInstance(app);
		assertFalse(settings.isMusicToggled());
		assertFalse(settings.isSfxToggled());
		// The zero delta makes this an exact match on 0.
		assertEquals(0f, SoundManager.getVolume(app), 0f);
	}
}
