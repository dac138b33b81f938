/*
 * Always builds the AdMob mediation manager, whatever activity is passed.
 */
package by.briretor.paperama.ad;

import android.app.Activity;

public class AdManagerFactory {
	public static AdManager newAdManager(Activity activity) {
		return new AdmobMediationAdManager(activity);
	}
}
