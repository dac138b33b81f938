/*
 * Handles Chartboost interstitial callbacks. When an ad closes at the "exit" location, it hands
 * off to the activity's AdManager to end the app. For any other location, it caches a fresh
 * interstitial for that same location so the next show finds one ready. Load failures are logged
 * after the base behaviour runs.
 */
package by.briretor.paperama.ad;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.lang.ref.WeakReference;

public class CacheChartboostDelegate extends ChartboostDelegate {
	private static final String TAG = CacheChartboostDelegate.class.getSimpleName();

    /**
     * Held weakly so the delegate does not keep the activity alive; if it is already gone, an exit
     * dismissal is ignored.
     */
    private final WeakReference<PaperamaActivity> refActivity;

    public CacheChartboostDelegate(PaperamaActivity activity) {
        this.refActivity = new WeakReference<>(activity);
    }

    @Override
    public void didDismissInterstitial(String location) {
        Log.d(TAG, "didDismissInterstitial: location = " + location);
        if ("exit".equals(location)) {
            PaperamaActivity activity = refActivity.get();
            if (activity != null) {
                AdManager adManager = activity.getAdManager();
                adManager.onInterstitialExitAdDismissed(activity);
            }
        } else {
            // Re-caches the location that was just dismissed, so the next request for it finds an
            // ad loaded.
            Chartboost.cacheInterstitial(location);
        }
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        super.didFailToLoadInterstitial(location, error);
        Log.w(TAG, "didFailToLoadInterstitial: location = " + location + ", error = " + error);
    }
}
