// Stand-in for the Google Mobile Ads SDK: an interstitial loads at once and, shown, closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	// Loading takes no time.
	public boolean isLoading() {
		return false;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		Log.d(TAG, "loaded " + adUnitId);
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	// Closes on the main looper, after the caller has gone on.
	public void show() {
		loaded = false;
		Log.d(TAG, "shown " + adUnitId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
	}
}
