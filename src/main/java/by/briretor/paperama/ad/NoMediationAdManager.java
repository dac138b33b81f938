/*
 * Decides which full-screen ad to show after a level and on exit, and passes the activity's
 * lifecycle to the ad SDKs. onCreate sets up Chartboost, an AdMob interstitial and a startup ad.
 * It also sets up Vungle and AdColony, but only while their stored show counters are within their
 * caps. onStart refills the Chartboost and AdMob caches. showInterstitialAd checks tutorial
 * progress and the solved-levels counter, then rotates between a Chartboost banner (with AdMob as
 * fallback) and the two video networks, based on the last ad type stored in SettingsManager. Video
 * ads are offered as rewarded through a dialog until the player has declined twice, and SDK
 * listeners update the stored counters and hint points.
 */
package by.briretor.paperama.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import by.briretor.paperama.Consts;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.dialog.DialogAdcolonyVideoAdOffer;
import by.briretor.paperama.dialog.DialogVungleVideoAdOffer;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.chartboost.sdk.Chartboost;
import com.fdgentertainment.paperama.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.lang.ref.WeakReference;

public class NoMediationAdManager implements AdManager {

	private static final String TAG = NoMediationAdManager.class.getSimpleName();
	
	private final Context ctx;
	/**
	 * Shared SDK singleton used for setup, playability checks, playing ads and pause/resume.
	 */
	private final VunglePub vunglePub = VunglePub.getInstance();
	
	/**
	 * Compared with <=, so a network stays enabled while its counter is 0 through 4 and is
	 * disabled from 5 on.
	 */
	private static final int MAX_VIDEO_SHOWS_ADCOLONY = 4;
	private static final int MAX_VIDEO_SHOWS_VUNGLE = 4;
	
	/**
	 * isIncentivized is true while the decline count is below this, so the first two offers can be
	 * declined; after that, videos play without a reward offer.
	 */
	private static final int MAX_OFFER_DECLINE_TIMES = 2;
	
	/**
	 * Starts false and is written only by the AdColony availability listener, so showAdcolony
	 * fails until the SDK reports an ad.
	 */
	private boolean adColonyAdAvailable;
	/**
	 * Chartboost location name for level-end interstitials; cacheInterstitialAds uses the same
	 * literal "level".
	 */
	private static final String AD_LEVEL = "level";
	/**
	 * Set when AdMob is shown from the exit prompt, so the AdMob close callback finishes the
	 * activity only for the exit ad and not for level ads.
	 */
	private boolean admobExitAdShown = false;
	
	/**
	 * Network whose offer dialog was shown last; onIncentivizedAdOfferAccepted plays a rewarded
	 * video from it. It stays null until showVungle or showAdcolony opens a dialog.
	 */
	private AdOfferType adOfferType;
	private InterstitialAd admob;
	/**
	 * Levels solved since the last shown interstitial; showInterstitialAd resets it only after an
	 * ad actually shows.
	 */
	private int adFlagLevelsCounter = 0;
	
	private AbstractFullscreenAd fullscreenAd;

	/**
	 * Vungle callbacks keep the stored show counter used for the cap and for alternation, and
	 * grant hint points for rewarded views.
	 */
	private final EventListener vungleListener = new EventListener() {

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			
		}

		@Override
		public void onAdStart() {
			Log.d(TAG, "Vungle: onAdStart, show counter increased");
			
			// Counted at start rather than at completion, so a view that is skipped still uses up
			// one of the capped shows.
			SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
			settings.setVungleShownTimes(settings.getVungleShownTimes() + 1);
		}

		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			// Reads the decline counter when the ad ends, not the config the ad was played with.
			if (!isIncentivized()) {
				Log.d(TAG, "Vungle: video ad end, not incentivized view");
				return;
			}
			
			// A Vungle reward of 3 hint points needs the call-to-action flag; the AdColony reward
			// below gives 2.
			if (wasCallToActionClicked) {
				Log.d(TAG, "Vungle: video ad end, rewarding the user");
				SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
				settings.setHintPoints(settings.getHintPoints() + 3);
			} else {
				Log.d(TAG, "Vungle: video ad end, but not rewarding the user - call to action not clicked");
			}
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
		}

		@Override
		public void onAdUnavailable(String reason) {
			Log.w(TAG, "VunglePub.playAd() was called, but no ad was available to play: " + reason);
		}
	};
	
	private final AdColonyV4VCListener adColonyV4VClistener = new AdColonyV4VCListener() {
		
		@Override
		public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
			// Adds 2 hint points only when AdColony reports the rewarded view as successful.
			if (reward.success()) {
				Log.d(TAG, "AdColony: onAdColonyV4VCReward success");
				SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
				settings.setHintPoints(settings.getHintPoints() + 2);
			} else {
				Log.d(TAG, "AdColony: onAdColonyV4VCReward no success");
			}
		}
	};
	
	private final AdColonyAdAvailabilityListener adColonyAdAvailabilityListener = new AdColonyAdAvailabilityListener() {
		
		@Override
		public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
			Log.d(TAG, "AdColony available:" + available);
			// The zone id is ignored, so any zone's change overwrites the single flag.
			adColonyAdAvailable = available;
		}
	};

	public NoMediationAdManager(Context ctx) {
        // Keeps only the application context, so the long-lived manager holds no activity;
        // activity-specific work receives the activity as a parameter.
        this.ctx = ctx.getApplicationContext();
    }
	
	@Override
	public void onCreate(PaperamaActivity activity) {
        // Vungle and AdColony setup returns early once their counters pass the cap, so in later
        // sessions their listeners are never registered.
        initChartboost(activity);
        initAdmob(activity);
        initStartupAd(activity);
        initVungle(activity);
        initAdcolony(activity);
	}

	private boolean isVungleEnabled() {
		SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
		// Example: a stored count of 4 keeps Vungle enabled, and 5 disables it. Nothing in this
		// class lowers the counter.
		return settings.getVungleShownTimes() <= MAX_VIDEO_SHOWS_VUNGLE;
	}
	
	private boolean isAdcolonyEnabled() {
		SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
		return settings.getAdcolonyShownTimes() <= MAX_VIDEO_SHOWS_ADCOLONY;
	}
	
	private String getVersion(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        // Stays null when the package lookup fails, and that null is then formatted into the
        // AdColony client options.
        String version = null;
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

	private void initAdcolony(PaperamaActivity activity) {
		if (!isAdcolonyEnabled()) {
			return;
		}
		
		// The app's version name is substituted into the client options format resource.
		String clientOptions = activity.getString(R.string.adcolony_client_options, getVersion(activity));
		String appId = activity.getString(R.string.adcolony_app_id);
		String zoneId = activity.getString(R.string.adcolony_zone_id);
		
		AdColony.configure(activity, clientOptions, appId, zoneId);
		AdColony.addV4VCListener(adColonyV4VClistener);
		AdColony.addAdAvailabilityListener(adColonyAdAvailabilityListener);
	}

	private void initVungle(PaperamaActivity activity) {
		if (!isVungleEnabled()) {
			return;
		}
		
		String appId = activity.getString(R.string.vungle_app_id);
		vunglePub.init(activity, appId);
		vunglePub.addEventListeners(vungleListener);
	}

	private void initChartboost(PaperamaActivity activity) {
		String appId = activity.getString(R.string.chartboost_app_id);
		String appSignature = activity.getString(R.string.chartboost_app_signature);
		Chartboost.startWithAppId(activity, appId, appSignature);
		// Chartboost callbacks go to the caching delegate, which is given the activity.
		Chartboost.setDelegate(new CacheChartboostDelegate(activity));
		Chartboost.onCreate(activity);

		Log.d(TAG, "chartboost initialized with id: " + appId);
	}
	
	private void initAdmob(PaperamaActivity activity) {
        // A weak reference keeps the AdMob listener from holding a destroyed activity; if the
        // activity has been collected, the close event is ignored.
        final WeakReference<PaperamaActivity> activityRef = new WeakReference<PaperamaActivity>(activity);
        admob = new InterstitialAd(activity);
        admob.setAdUnitId(activity.getString(R.string.admob_unit_id));
        admob.setAdListener(new AdListener() {
        	@Override
        	public void onAdClosed() {
        		super.onAdClosed();
        		// Level ads closing also lands here, so the flag is what separates the exit ad
        		// from them.
        		if (admobExitAdShown) {
        			PaperamaActivity pa = activityRef.get();
        			if (pa != null) {
        				onInterstitialExitAdDismissed(pa);
        			}
        		}
        	}
        });
	}
	
	@Override
	public void increaseAdLevelCounter() {
		adFlagLevelsCounter++;
	}
	
	@Override
	public boolean showInterstitialAd(PaperamaActivity activity, String selectedPackTag, int nextLevelNumber) {
		
		final boolean adShown;
		
		// Debug builds never show level ads and never reset the counter.
		if (Consts.DEBUG) {
			Log.d(TAG, "showInterstitialAd: ads disabled in debug");
			adShown = false;
		} else {

			Log.d(TAG, "showInterstitialAd: level finished, now pack: " + selectedPackTag + ", level: " + nextLevelNumber);
			
			final String firstLevelPackTag = activity.getString(R.string.packs_box_levels_tag_first);
			final boolean isFirstPack = firstLevelPackTag.equals(selectedPackTag);
			
			// Examples: first pack with next level 3 gives no ad. Another pack with counter 1
			// gives no ad. First pack, next level 6, counter 2 gives no ad, since the first pack
			// needs 3 up to level 7. First pack, next level 8, counter 2 shows an ad.
			if (isFirstPack && nextLevelNumber < 4) { 
				Log.d(TAG, "showInterstitialAd: too early to show ad, still tutorial");
				adShown = false;
			} else if (adFlagLevelsCounter < 2){
				Log.d(TAG, "showInterstitialAd: not enough levels solved, only " + adFlagLevelsCounter);
				adShown = false;
			} else if (adFlagLevelsCounter < 3 && isFirstPack && nextLevelNumber <= 7){
				Log.d(TAG, "showInterstitialAd: not enough levels solved in first pack, only " + adFlagLevelsCounter);
				adShown = false;
			} else {
				// ok, time to show the ad
				Log.d(TAG, "showInterstitialAd: showing ads, levels solved counter = " + adFlagLevelsCounter);
				adShown = chooseAndShowInterstitialLevelAd(activity, selectedPackTag, nextLevelNumber);
				if (adShown) {
					// Reset only on success, so a failed attempt keeps the count and tries again
					// after the next level.
					adFlagLevelsCounter = 0;
					Log.d(TAG, "interstitial was shown");
				} else {
					Log.w(TAG, "interstitial wasn't able to show, delayed till next level");
				}
			}
		}
		
		return adShown;
	}
	
	@Override
	public void showStartupInterstitialAd(PaperamaActivity activity) {
		if (Consts.DEBUG) {
			return;
		}
		
		// The first start gets no startup ad, which matches initStartupAd skipping the preload.
		if (activity.isFirstStart()) {
			Log.d(TAG, "startup ad not shown - first start");
			return;
		}
		
		// Set in initStartupAd, so this is null if called before onCreate.
		if (fullscreenAd != null) {
			fullscreenAd.show();
		} else {
			Log.e(TAG, "startup ad not shown - implementation is null!");
		}
	}

	private void initStartupAd(PaperamaActivity activity) {
		fullscreenAd = new FullscreenAdStub(activity);
		fullscreenAd.initOnCreate();
		// The first start skips the preload because showStartupInterstitialAd won't show the ad
		// anyway.
		if (!activity.isFirstStart()) {
			fullscreenAd.preload();
		}
	}

	@Override
	public void onStart(PaperamaActivity activity) {
		Chartboost.onStart(activity);
		// Each start refills the Chartboost "level" and "exit" caches and the AdMob interstitial
		// if they are empty.
		cacheInterstitialAds();
	}
	
	private boolean showChartboostBannerAd(PaperamaActivity activity) {
		SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
		// Stored before knowing whether anything shows, so a failed attempt still makes
		// CHARTBOOST_BANNER the last ad type.
		settings.setLastShownAdTypeString(AdType.CHARTBOOST_BANNER.toString());
		
		boolean result;
		if (Chartboost.hasInterstitial(AD_LEVEL)) {
			Chartboost.showInterstitial(AD_LEVEL);
			activity.getStatistics().onEvent(activity, "ad", AD_LEVEL);
			Log.d(TAG, "have chartboost ad, showing");
			result = true;
		} else {
			// On a cache miss, this starts caching for a later level and returns false so the
			// caller falls back to AdMob.
			Chartboost.cacheInterstitial(AD_LEVEL);
			result = false;
		}
		return result;
	}
	
	private AdType getLastShownAdType(Context ctx) {
		SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
		String lastAdTypeString = settings.getLastShownAdTypeString();
		// Empty or unparseable stored values leave NOTHING, so the chooser then shows a banner.
		AdType type = AdType.NOTHING;
		if (TextUtils.isEmpty(lastAdTypeString)) {
			type = AdType.NOTHING;
		} else {
			try {
				type = AdType.valueOf(lastAdTypeString);
			} catch (Exception ex) {
				Log.e(TAG, "can't parse " + lastAdTypeString, ex);
			}
		}
		return type;
	}
	
	private boolean showAdmobBannerAd(PaperamaActivity activity) {
		SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
		// Also stores CHARTBOOST_BANNER, so an AdMob fallback counts as a banner in the rotation.
		settings.setLastShownAdTypeString(AdType.CHARTBOOST_BANNER.toString());
		
		boolean result;
		
		if (Consts.DEBUG) {
			// Debug builds report success without loading or showing AdMob.
			Toast.makeText(ctx, "There was no Chartboost banner due to fillrate, but at this point you should see it", Toast.LENGTH_LONG).show();
			result = true;
		} else {
			if (admob.isLoaded()) {
				admob.show();
				activity.getStatistics().onEvent(activity, "ad_admob", AD_LEVEL);
				Log.d(TAG, "don't have chartboost ad, showing");
				result = true;
			} else {
				// When nothing is loaded, this starts a load for a later call and reports failure.
				AdRequest adRequest = new AdRequest.Builder().build();
				admob.loadAd(adRequest);
				Log.d(TAG, "don't have ads at all");
				result = false;
			}
		}
		
		return result;
	}
	
	private boolean showChartboostBannerAdOrRollback(PaperamaActivity activity) {
		// The fallback order is Chartboost first, then AdMob. The method is true if either one
		// showed.
		boolean chartboostShowed = showChartboostBannerAd(activity);
		if (chartboostShowed) {
			return true;
		} else {
			return showAdmobBannerAd(activity);
		}
	}
	
	private boolean isIncentivized() {
		SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
		// Decline counts of 0 and 1 give rewarded offers, and 2 or more give unrewarded videos.
		return settings.getVideoAdRefuseTimes() < MAX_OFFER_DECLINE_TIMES;
	}
	
	private boolean showAdcolonyOrRollback(PaperamaActivity activity) {
		boolean result;
		boolean adcolonyAdShown = showAdcolony(activity);
    	
    	if (!adcolonyAdShown) {
    		Log.w(TAG, "Adcolony rollback to banner ad");
    		result = showChartboostBannerAdOrRollback(activity);
    	} else {
    		result = true;
    	}
    	return result;
	}
	
	@Override
	public void onIncentivizedAdOfferAccepted(PaperamaActivity activity) {
		// adOfferType is null when no offer dialog has been shown by this instance.
		if (adOfferType == null) {
			Log.e(TAG, "no offer type was set!");
		} else {
	        switch (adOfferType) {
			case ADCOLONY:
				Log.d(TAG, "showing Adcolony incentivized ad");
				AdColonyV4VCAd adClonyV4vcAd = 
	        			new AdColonyV4VCAd().withListener(new PaperamaAdColonyAdListener(ctx));
				adClonyV4vcAd.show();
				break;
			case VUNGLE:
				Log.d(TAG, "showing Vungle incentivized ad");
				AdConfig overrideConfig = new AdConfig();
				// Marked rewarded so vungleListener.onAdEnd can grant hint points; sound follows
				// the music setting.
				overrideConfig.setIncentivized(true);
				SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
				overrideConfig.setSoundEnabled(settings.isMusicToggled());
				VunglePub.getInstance().playAd(overrideConfig);
				break;
			default:
				break;
	        }
		}
	}
	
	@Override
	public void onIncentivizedAdOfferDeclined() {
		// ctx is already the application context, so no conversion is needed here.
		SettingsManager settings = SettingsManager.getInstance(ctx);
		settings.setVideoAdRefuseTimes(settings.getVideoAdRefuseTimes() + 1);
	}
	
	private boolean showAdcolony(PaperamaActivity activity) {
		boolean result;
		
		if (!adColonyAdAvailable) {
			Log.w(TAG, "Adcolony video not available");
			result = false;
		} else {
			SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
			// Stored before the dialog is answered, so even a declined offer counts as
			// ADCOLONY_VIDEO and the next ad becomes a banner.
			settings.setLastShownAdTypeString(AdType.ADCOLONY_VIDEO.toString());
			
			if (isIncentivized()) {
				adOfferType = AdOfferType.ADCOLONY;
				DialogAdcolonyVideoAdOffer dialog = DialogAdcolonyVideoAdOffer.newInstance();
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		        // Returns true as soon as the offer dialog opens, whatever the player then
		        // chooses.
		        dialog.show(ft , Screen.DIALOG);
			} else {
				Log.d(TAG, "showing Adcolony unincentivized ad");
				AdColonyVideoAd adClonyVideoAd = new AdColonyVideoAd().withListener(new PaperamaAdColonyAdListener(ctx));
				adClonyVideoAd.show();
			}
			
			result = true;
		}
		return result;
	}
	
	private boolean showVungleOrRollback(PaperamaActivity activity) {
		boolean result;
		
		boolean vungleAdShown = showVungle(activity);
        if (!vungleAdShown) {
        	Log.w(TAG, "Vungle rollback to banner ad");
        	result = showChartboostBannerAdOrRollback(activity);
        } else {
        	result = true;
        }
        
        return result;
	}
	
	private boolean showVungle(PaperamaActivity activity) {
		boolean result = false;
		
		// Uses the SDK's playability check instead of a stored flag like AdColony's.
		if (!vunglePub.isAdPlayable()) {
            Log.w(TAG, "wanted to show Vungle video but there is no cached ad available");
        } else {
        	
        	SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
    		// Stored before the offer is answered, as on the AdColony side.
    		settings.setLastShownAdTypeString(AdType.VUNGLE_VIDEO.toString());
    		
            if (isIncentivized()) {
    			adOfferType = AdOfferType.VUNGLE;
    			DialogVungleVideoAdOffer dialog = DialogVungleVideoAdOffer.newInstance();
    			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    	        dialog.show(ft , Screen.DIALOG);
    		} else {
    			Log.d(TAG, "showing Vungle unincentivized ad");
    			final AdConfig overrideConfig = new AdConfig();
                overrideConfig.setIncentivized(false);
                overrideConfig.setSoundEnabled(settings.isMusicToggled());
                // Unrewarded play; only the start counter changes, and onAdEnd gives no reward.
                VunglePub.getInstance().playAd(overrideConfig);
    		}
            
            result = true;
        }
		
		return result;
	}
	
	/**
	 * Same test as the inline check in showInterstitialAd, but reads the resource through the
	 * application context.
	 */
	private boolean isFirstLevelPack(String packTag) {
		final String firstLevelPackTag = ctx.getString(R.string.packs_box_levels_tag_first);
		return firstLevelPackTag.equals(packTag);
	}
	
	private boolean chooseAndShowInterstitialLevelAd(PaperamaActivity activity, String selectedPackTag, int nextLevelNumber) {
		boolean result;
		
		// With both video networks capped, only the Chartboost-or-AdMob banner remains.
		if (!isVungleEnabled() && !isAdcolonyEnabled()) {
			Log.i(TAG, "no more video ads");
			result = showChartboostBannerAdOrRollback(activity);
		} else { // worth choosing
			// The rotation is keyed on the last stored ad type: a video is followed by a banner,
			// and a banner may be followed by a video.
			AdType type = getLastShownAdType(activity);
			switch (type) {
				case NOTHING:
					result = showChartboostBannerAdOrRollback(activity);
					break;
				case CHARTBOOST_BANNER:
					
					// The first pack shows only banners before level 8, even when videos are
					// available.
					if (isFirstLevelPack(selectedPackTag) && (nextLevelNumber < 8)) {
						Log.d(TAG, "chooseAndShowInterstitialLevelAd: showing only charboost before level 8");
	    				result = showChartboostBannerAdOrRollback(activity);
	    				break;
	    			}
					
					if (!isAdcolonyEnabled()) {
						Log.d(TAG, "no more AdColony ads, trying to show Vungle ad");
						result = showVungleOrRollback(activity);
						break;
					}
					
					if (!isVungleEnabled()) {
						Log.d(TAG, "no more Vungle ads, trying to show AdColony ad");
						result = showAdcolonyOrRollback(activity);
						break;
					}
				
					// alternate Vungle and AdColony depending on their show counters
					
					SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
					int vungleShown = settings.getVungleShownTimes();
					int adcolonyShown = settings.getAdcolonyShownTimes();
					
					// Trace with v = Vungle count and a = AdColony count. For 0,0 the gap is 0, so
					// Vungle. For 1,0, v is odd and the gap is 1, so Vungle. For 2,0, both are
					// even and the gap is 2, so AdColony. For 2,1, a is odd and the gap is 1, so
					// AdColony. For 2,2, Vungle again. So each network plays about two videos in a
					// row.
					boolean nextAdIsVungle = Math.abs(vungleShown - adcolonyShown) < 2;
					
					// When v is odd the result is the same as the default above; only an even v
					// with an odd a reverses the test.
					if (vungleShown % 2 != 0) {
						nextAdIsVungle = Math.abs(vungleShown - adcolonyShown) < 2;
					} else if (adcolonyShown % 2 != 0) {
						nextAdIsVungle = Math.abs(vungleShown - adcolonyShown) >= 2;
					}
					
					Log.d(TAG, "video ads shown stats - vungle: " + vungleShown + ", adcolony: " + adcolonyShown);
					
					if (nextAdIsVungle) {
						Log.d(TAG, "want to show Vungle");
						// If the chosen network fails, the other network is tried next, then
						// Chartboost, then AdMob.
						boolean vungleAdShown = showVungle(activity);
		                if (!vungleAdShown) {
		                	Log.w(TAG, "need to show Vungle but failed, trying Adcolony");
		                	result = showAdcolonyOrRollback(activity);
		                } else {
		                	result = true;
		                }
					} else {
						Log.d(TAG, "want to show Adcolony");
						boolean adcolonyAdShown = showAdcolony(activity);
						if (!adcolonyAdShown) {
		                	Log.w(TAG, "need to show Adcolony but failed, trying Vungle");
		                	result = showVungleOrRollback(activity);
		                } else {
		                	result = true;
		                }
					}
					break;
				case ADCOLONY_VIDEO:
				// After any video, the next ad is a banner.
				case VUNGLE_VIDEO: // alternate to Chartboost instead of another video ad
					result = showChartboostBannerAdOrRollback(activity);
					break;
				default:
					result = false;
			}
		}
		
		return result;
	}
	
	@Override
	public void onInterstitialExitAdDismissed(PaperamaActivity activity) {
		// Finishing the activity is the actual exit once any exit ad is done.
		activity.finish();
	}

	@Override
	public void onExitPromtConfirmed(PaperamaActivity activity) {
		// Exit order is Chartboost "exit", then AdMob, then an immediate finish. The Chartboost
		// branch does not call finish itself.
		if (Chartboost.hasInterstitial("exit")) {
			Chartboost.showInterstitial("exit");
			activity.getStatistics().onEvent(activity, "ad", "exit");
		} else if (admob.isLoaded()) {
			admob.show();
			// Set after show(); the AdMob listener's onAdClosed reads it and then calls
			// onInterstitialExitAdDismissed.
			admobExitAdShown = true;
			activity.getStatistics().onEvent(activity, "ad_admob", "exit");
			
			// the same as onInterstitialExitAdDismissed in postponed execution
		} else {
			Log.w(TAG, "onExitPromtConfirmed: no cached ad");
			onInterstitialExitAdDismissed(activity);
		}
	}

	private void cacheInterstitialAds() {
		if (!Chartboost.hasInterstitial("level")) {
			Log.d(TAG, "cacheInterstitialAds: level ad will be cached");
			// The same literal as AD_LEVEL, so this primes the ad that showChartboostBannerAd
			// checks for.
			Chartboost.cacheInterstitial("level");
		} else {
			Log.d(TAG, "cacheInterstitialAds: have cached level ad");
		}
		if (!Chartboost.hasInterstitial("exit")) {
			Log.d(TAG, "cacheInterstitialAds: exit will be cached");
			Chartboost.cacheInterstitial("exit");
		} else {
			Log.d(TAG, "cacheInterstitialAds: have cached exit ad");
		}
		// AdMob is loaded once here and reloaded in showAdmobBannerAd after a miss.
		if (!admob.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			admob.loadAd(adRequest);
		}
	}

	@Override
	public void onStop(PaperamaActivity activity) {
		Chartboost.onStop(activity);
	}

	@Override
	public void onDestroy(PaperamaActivity activity) {
		Chartboost.onDestroy(activity);
		// Removes the listeners added in initAdcolony; in sessions where AdColony was capped, they
		// were never added.
		AdColony.removeV4VCListener(adColonyV4VClistener);
		AdColony.removeAdAvailabilityListener(adColonyAdAvailabilityListener);
	}

	@Override
	public boolean onBackPressed() {
		// Returns Chartboost's answer so the activity can treat the back press as handled when an
		// ad consumed it.
		return Chartboost.onBackPressed();
	}

	@Override
	public void onPause(PaperamaActivity activity) {
		vunglePub.onPause();
		// Pause and resume are passed to both video SDKs on every call, whether or not their setup
		// ran this session.
		AdColony.pause();
	}

	@Override
	public void onResume(PaperamaActivity activity) {
		vunglePub.onResume();
		AdColony.resume(activity);
	}
	
	/**
	 * Static, so it holds no reference to the manager. It is used for both rewarded and unrewarded
	 * AdColony ads and counts each start toward the cap.
	 */
	private static class PaperamaAdColonyAdListener implements AdColonyAdListener {

		private final Context ctx;
		
		public PaperamaAdColonyAdListener(Context ctx) {
			this.ctx = ctx;
		}
		
		@Override
		public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		}

		@Override
		public void onAdColonyAdStarted(AdColonyAd ad) {
			SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
			// Counted at start, like Vungle, so the cap limits started ads, not completed ones.
			settings.setAdcolonyShownTimes(settings.getAdcolonyShownTimes() + 1);
		}
	}
	
	/**
	 * Picks which network's rewarded video onIncentivizedAdOfferAccepted plays.
	 */
	private enum AdOfferType {
		VUNGLE, ADCOLONY;
	}
	
	/**
	 * Stored by name through toString and read back with valueOf, so renaming a constant turns old
	 * stored values into NOTHING.
	 */
	private enum AdType {
		NOTHING, CHARTBOOST_BANNER, VUNGLE_VIDEO, ADCOLONY_VIDEO;
	}
}
