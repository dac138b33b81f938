/*
 * Base for full-screen ads bound to one activity, which subclasses preload, initialise during
 * creation and show.
 */
package by.briretor.paperama.ad;

import android.app.Activity;

public abstract class AbstractFullscreenAd {
	protected final Activity activity;
	
	public AbstractFullscreenAd(Activity activity) {
		this.activity = activity;
	}
	
	public abstract void preload();
	public abstract void initOnCreate();
	public abstract void show();
}
