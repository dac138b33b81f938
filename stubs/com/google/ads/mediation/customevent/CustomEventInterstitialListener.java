// Stand-in for the AdMob mediation SDK: the listener of a custom interstitial event.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

	void onReceivedAd();

	void onPresentScreen();

	void onDismissScreen();
}
