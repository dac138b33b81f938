// Stand-in for the Heyzap SDK: shows nothing.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {

	// No ad is on screen, so Back is not taken.
	public static boolean onBackPressed() {
		return false;
	}

	public static void startTestActivity(Activity activity) {
	}
}
