// Stand-in for the Google Mobile Ads SDK: a rewarded video loads at once and, shown, opens, plays,
// rewards and closes at once.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private static final String TAG = "RewardedVideoAd";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		loaded = true;
		Log.d(TAG, "loaded " + adUnitId);
		listener.onRewardedVideoAdLoaded();
	}

	// Plays on the main looper, after the caller has gone on.
	public void show() {
		loaded = false;
		Log.d(TAG, "shown");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRewardedVideoAdOpened();
				listener.onRewardedVideoStarted();
				listener.onRewarded(new RewardItem());
				listener.onRewardedVideoAdClosed();
			}
		});
	}

	public void pause(Context context) {
	}

	public void resume(Context context) {
	}

	public void destroy(Context context) {
	}
}
