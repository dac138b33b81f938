/*
 * Contract for the ad layer driven by the game activity: it mirrors the activity lifecycle hooks,
 * shows startup and interstitial ads, handles back presses and the exit prompt, and manages the
 * incentivized ad offer.
 */
package by.briretor.paperama.ad;

import by.briretor.paperama.PaperamaActivity;

public interface AdManager {
	/**
	 * Shared constants let implementations agree on the exit tag, the first level with a video ad
	 * and free-hint counts.
	 */
	String AD_EXIT = "exit";
	int FIRST_LEVEL_WITH_VIDEO_AD = 8;
	int ADCOLONY_FREE_HINTS = 2;
	int VUNGLE_FREE_HINTS = 3;
	
	boolean showStartupInterstitialAd(PaperamaActivity activity, Runnable adDismissedRunnable);	
	boolean showInterstitialAd(PaperamaActivity activity, String packTag, int levelNumber);
	void onInterstitialExitAdDismissed(PaperamaActivity activity);
	void onIncentivizedAdOfferAccepted(PaperamaActivity activity);
	void onIncentivizedAdOfferDeclined();
	void onExitPromtConfirmed(PaperamaActivity activity);
	boolean onBackPressed();
	void onDestroy(PaperamaActivity activity);
	void onCreate(PaperamaActivity paperamaActivity);
	void onStart(PaperamaActivity paperamaActivity);
	void onPause(PaperamaActivity paperamaActivity);
	void onResume(PaperamaActivity paperamaActivity);
	void onStop(PaperamaActivity paperamaActivity);
	void increaseAdLevelCounter();
}
