package by.briretor.paperama;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * libGDX cannot render here: skips the device natives of AndroidApplication's static initialiser
 * and keeps the listener initialize is given instead of starting it.
 */
@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {

	public ApplicationListener listener;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void initialize(ApplicationListener listener) {
		this.listener = listener;
	}
}
