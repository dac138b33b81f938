/*
 * Acts as an AdMob custom-event interstitial that shows nothing: it reports an ad as received at
 * once, and on show it reports the screen as presented and then, 300 ms later on the main thread,
 * as dismissed, so the mediation flow completes with nothing displayed.
 */
package by.briretor.paperama.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.ref.WeakReference;

public class DisabledAd implements CustomEventInterstitial {

    private static final String TAG = DisabledAd.class.getSimpleName();
    private CustomEventInterstitialListener listener;
    private WeakReference<PaperamaActivity> mActivity;
    /**
     * Main-looper handler, so the delayed dismiss callback runs on the UI thread whatever thread
     * showInterstitial is called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DisabledAd() {
    }

    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener customEventInterstitialListener,
            Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        this.listener = customEventInterstitialListener;
        // Success is reported immediately; the activity is then kept only as a weak reference, and
        // only when it is a PaperamaActivity.
        customEventInterstitialListener.onReceivedAd();

        Log.d(TAG, "requestInterstitialAd");
        if (activity instanceof PaperamaActivity) {
            mActivity = new WeakReference<PaperamaActivity>((PaperamaActivity) activity);
        }
    }

    @Override
    public void showInterstitial() {
        Log.d(TAG, "showInterstitial");
        if (listener != null) {
            // Exceptions thrown by the listener are swallowed, both here and in the delayed
            // dismiss.
            try {
                listener.onPresentScreen();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onDismissScreen();
                        } catch (Exception ignored) {
                        }
                    }
                }, 300);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
    }
}
