/*
 * Decides when and which ad to show, mediating between Heyzap placements (level, exit and startup
 * interstitials, plain video and incentivized video) with an AdMob interstitial as the last
 * fallback. onCreate must run before onStart or any show method, since they use the AdMob object
 * it builds and the Heyzap listeners it registers. onStart prefetches every placement.
 * showInterstitialAd gates on tutorial progress and a solved-level counter, then alternates banner
 * and video ads based on the last ad type persisted in SettingsManager. The exit flow shows an
 * exit ad and finishes the activity when it closes, or finishes at once when none is cached.
 */
package by.briretor.paperama.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import by.briretor.paperama.Consts;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.dialog.DialogHeyzapIncentivizedAdOffer;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.VideoAd;

import java.lang.ref.WeakReference;

public class MediationAdManager implements AdManager {
	private static final String TAG = MediationAdManager.class.getSimpleName();

    private static final String AD_LEVEL = "level";
    private static final String AD_STARTUP = "ad_startup";

	/**
	 * When the user has declined the rewarded-video offer this many times, isIncentivized turns
	 * false and videos are shown directly instead of being offered.
	 */
	private static final int MAX_OFFER_DECLINE_TIMES = 2;
	private final Context ctx;
    private InterstitialAd admob;
    /**
     * Set only when the exit prompt falls back to AdMob; the AdMob close listener uses it to tell
     * an exit close from a level-ad close.
     */
    private boolean admobExitAdShown = false;
    /**
     * Levels solved since the last ad; reset to 0 only when showInterstitialAd actually gets an ad
     * on screen.
     */
    private int adFlagLevelsCounter = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public MediationAdManager(Context ctx) {
		// The application context is kept so the manager never holds the activity.
		this.ctx = ctx.getApplicationContext();
	}

    @Override
    public void onCreate(PaperamaActivity activity) {
        initAdmob(activity);
        initHeyzap(activity);
    }

    private void initHeyzap(PaperamaActivity activity) {
        HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", activity);

        IncentivizedAd.setOnIncentiveResultListener(new HeyzapIncentiveResultListener(this));

        // One listener covers every interstitial tag: on hide it finishes the activity for "exit"
        // and otherwise refetches the level placement.
        com.heyzap.sdk.ads.InterstitialAd.setOnStatusListener(new HeyzapStatusListener(HeyzapStatusListener.HeyzapType.INTERSTITIAL, activity));

        VideoAd.setOnStatusListener(new HeyzapStatusListener(HeyzapStatusListener.HeyzapType.VIDEO, activity));

        IncentivizedAd.setOnStatusListener(new HeyzapStatusListener(HeyzapStatusListener.HeyzapType.INCENTIVIZED, activity));
    }

    private void initAdmob(PaperamaActivity activity) {
    	// Weak, because the AdMob listener lives as long as the manager and must not retain the
    	// activity.
    	final WeakReference<PaperamaActivity> activityRef = new WeakReference<>(activity);

        admob = new InterstitialAd(activity);
        admob.setAdUnitId(activity.getString(R.string.admob_unit_id));
        admob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only a close that follows the exit-prompt AdMob show finishes the activity;
                // level-ad closes return to the game.
                if (admobExitAdShown) {
                    PaperamaActivity pa = activityRef.get();
                    if(pa != null) {
                        onInterstitialExitAdDismissed(pa);
                    }
                }
            }
        });
    }

    @Override
    public void increaseAdLevelCounter() {
        // Bumped once per solved level and read by showInterstitialAd's thresholds.
        ++adFlagLevelsCounter;
    }

    @Override
	public boolean showInterstitialAd(PaperamaActivity activity, String packTag, int levelNumber) {
		if (Consts.DEBUG) {
			Log.d(TAG, "showInterstitialAd: ads disabled in debug");
			return false;
		}

		Log.d(TAG, "showInterstitialAd: level finished, now pack: " + packTag + ", level: " + levelNumber);
		String firstTag = activity.getString(R.string.packs_box_levels_tag_first);
		boolean isFirstPack = firstTag.equals(packTag);
		// In the first pack, levels below 4 never get an ad.
		if (isFirstPack && levelNumber < 4) {
			Log.d(TAG, "showInterstitialAd: too early to show ad, still tutorial");
			return false;
		}

        // Worked cases: counter 1 gives no ad anywhere. Counter 2 in the first pack at level 6
        // gives no ad, because 3 levels are needed up to level 7. Counter 2 at first-pack level 9,
        // or in any other pack, shows an ad.
        if (adFlagLevelsCounter < 2) {
            Log.d(TAG, "showInterstitialAd: not enough levels solved, only " + adFlagLevelsCounter);
            return false;
        } else if (adFlagLevelsCounter < 3 && isFirstPack && levelNumber <= 7) {
            Log.d(TAG, "showInterstitialAd: not enough levels solved in first pack, only " + adFlagLevelsCounter);
            return false;
        }

        Log.d(TAG, "showInterstitialAd: showing ads, levels solved counter = " + adFlagLevelsCounter);

        boolean adShown = chooseAndShowInterstitialLevelAd(activity, packTag, levelNumber);
		if (adShown) {
			// The counter is kept on failure, so the next finished level passes the thresholds
			// again and retries.
			adFlagLevelsCounter = 0;
			Log.d(TAG, "interstitial was shown");
		} else {
			Log.w(TAG, "interstitial wasn't able to show, delayed till next level");
		}
		return adShown;
	}

    @Override
    public void showStartupInterstitialAd(final PaperamaActivity activity) {
        if (Consts.DEBUG) {
            return;
        }

        if (activity.isFirstStart()) {
            Log.d(TAG, "startup ad not shown - first start");
            return;
        }

        // Only the Heyzap startup placement is used. If it is not cached, nothing is shown and
        // nothing is fetched here; onStart does the fetching.
        if(!com.heyzap.sdk.ads.InterstitialAd.isAvailable(AD_STARTUP)) {
            Log.e(TAG, "startup ad not shown - not awailable");
            return;
        }

        // display the startup ad after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.heyzap.sdk.ads.InterstitialAd.display(activity, AD_STARTUP);
            }
        }, 100);
    }

    /**
	 * Caches interstitial and video ads.
	 */
	@Override
	public void onStart(PaperamaActivity activity) {
        // Each placement is fetched only when it has no cached ad, so repeated onStart calls do
        // not refetch ready ads.
        cacheInterstitialAds();
        cacheVideoAds();
	}

    private void cacheVideoAds() {
        if (!VideoAd.isAvailable()) {
			VideoAd.fetch();
            Log.d(TAG, "cacheVideoAds: video ad will be cached");
        } else {
            Log.d(TAG, "cacheVideoAds: video ad is available");
        }

		if (!IncentivizedAd.isAvailable()) {
            IncentivizedAd.fetch();
            Log.d(TAG, "cacheVideoAds: incentivized ad will be cached");
        } else {
            Log.d(TAG, "cacheVideoAds: incentivized ad is available");
        }
    }

    private void cacheInterstitialAds() {
        if (!com.heyzap.sdk.ads.InterstitialAd.isAvailable(AD_LEVEL)) {
            Log.d(TAG, "cacheInterstitialAds: level ad will be cached");
            com.heyzap.sdk.ads.InterstitialAd.fetch(AD_LEVEL);
        } else {
            Log.d(TAG, "cacheInterstitialAds: have cached level ad");
        }

        if (!com.heyzap.sdk.ads.InterstitialAd.isAvailable("exit")) {
			Log.d(TAG, "cacheInterstitialAds: exit will be cached");
			com.heyzap.sdk.ads.InterstitialAd.fetch("exit");
		} else {
			Log.d(TAG, "cacheInterstitialAds: have cached exit ad");
		}

        if (!com.heyzap.sdk.ads.InterstitialAd.isAvailable(AD_STARTUP)) {
            Log.d(TAG, "cacheInterstitialAds: startup will be cached");
            com.heyzap.sdk.ads.InterstitialAd.fetch(AD_STARTUP);
        } else {
            Log.d(TAG, "cacheInterstitialAds: have cached startup ad");
        }

        // AdMob is preloaded here because it is the fallback for both level and exit ads.
        if (!admob.isLoaded()) {
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            admob.loadAd(adRequest);
        }
    }

    /**
     * Persisted by name to alternate ad kinds across sessions; NOTHING means no ad has been
     * recorded yet or the stored name can't be parsed.
     */
    private enum AdType {
		NOTHING,
		INTERSTITIAL_BANNER,
		VIDEO_AD
	} 

	/**
	 * An empty stored string, or one valueOf rejects, yields NOTHING; a parse failure is logged,
	 * not thrown.
	 */
	private AdType getLastShownAdType(Context ctx) {
		SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
		String lastAdTypeString = settings.getLastShownAdTypeString();
		AdType type = AdType.NOTHING;
		if (!TextUtils.isEmpty(lastAdTypeString)) {
			try {
				type = AdType.valueOf(lastAdTypeString);
			} catch (Exception ex) {
				Log.e(TAG, "can't parse " + lastAdTypeString, ex);
			}
		}
		return type;
	}

    /**
     * Records INTERSTITIAL_BANNER before knowing whether the ad shows, so even a failed attempt
     * steers the next level toward video. When AdMob is not loaded, it starts a load for next time
     * and returns false.
     */
    private boolean showAdmobBannerAd(PaperamaActivity activity) {
        boolean shown = true;
        SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
        settings.setLastShownAdTypeString(AdType.INTERSTITIAL_BANNER.toString());

        // In debug builds a toast stands in for the ad and the call still reports success.
        if (Consts.DEBUG) {
            Toast.makeText(ctx, "There was no Chartboost banner due to fillrate, but at this point you should see it", Toast.LENGTH_LONG).show();
        } else {
            if (admob.isLoaded()) {
                admob.show();
                activity.getStatistics().onEvent(activity, "ad_admob", AD_LEVEL);
                Log.d(TAG, "don't have chartboost ad, showing");
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                admob.loadAd(adRequest);
                Log.d(TAG, "don't have ads at all");
                shown = false;
            }
        }

        return shown;
    }

    /**
     * With no cached level ad it triggers a fetch and returns false; the ad type is recorded only
     * when an ad is displayed.
     */
    private boolean showHeyzapInterstitialAd(Activity activity) {
        boolean shown;
        if (!com.heyzap.sdk.ads.InterstitialAd.isAvailable(AD_LEVEL)) {
            Log.w(TAG, "showHeyzapInterstitialAd: no heyzap interstitial ad available");
            com.heyzap.sdk.ads.InterstitialAd.fetch(AD_LEVEL);
            shown = false;
        } else {
            SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
            settings.setLastShownAdTypeString(AdType.INTERSTITIAL_BANNER.toString());

            com.heyzap.sdk.ads.InterstitialAd.display(activity, AD_LEVEL);
            shown = true;
        }
        return shown;
    }

    @Override
	public void onIncentivizedAdOfferAccepted(PaperamaActivity activity) {
        // The short-circuit tries incentivized video first and plain video only if that fails.
        // Only when both are missing does it fall to the Heyzap-then-AdMob interstitial chain. Any
        // reward comes from HeyzapIncentiveResultListener, not from here.
        boolean shown = showHeyzapIncentivizedAd(activity) || showHeyzapVideoAd(activity);
        if (!shown) {
            Log.w(TAG, "onIncentivizedAdOfferAccepted: no video ads at all, trying to show banner");
            showHeyzapInterstitialAdOrRollback(activity);
        } else {
            Log.d(TAG, "onIncentivizedAdOfferAccepted: video ad was shown");
        }
	}

    /**
     * The type is recorded as VIDEO_AD after display, so the next level chooses an interstitial.
     */
    private boolean showHeyzapIncentivizedAd(Activity activity) {
        boolean shown;
        if (IncentivizedAd.isAvailable()) {
            IncentivizedAd.display(activity);
            SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
            settings.setLastShownAdTypeString(AdType.VIDEO_AD.toString());
            Log.d(TAG, "showHeyzapIncentivizedAd: showing incentivized ad");
            shown = true;
        } else {
            IncentivizedAd.fetch();
            Log.w(TAG, "showHeyzapIncentivizedAd: no incentivized ad, trying to fetch");
            shown = false;
        }
        return shown;
    }

    private boolean showHeyzapVideoAd(Activity activity) {
        boolean shown;
        if (VideoAd.isAvailable()) {
            VideoAd.display(activity);
            SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
            settings.setLastShownAdTypeString(AdType.VIDEO_AD.toString());
            Log.d(TAG, "showHeyzapVideoAd: showing video ad");
            shown = true;
        } else {
            VideoAd.fetch();
            Log.w(TAG, "showHeyzapVideoAd: no video ad, trying to fetch");
            shown = false;
        }
        return shown;
    }

    /**
     * Returns true as soon as the offer dialog is shown, before any video plays. It fetches
     * nothing when no incentivized ad is cached.
     */
    private boolean offerHeyzapIncentivizedAd(PaperamaActivity activity) {
        boolean shown;
        if (IncentivizedAd.isAvailable()) {
            Log.w(TAG, "showHeyzapIncentivizedAd: have incentivized ad, offering");
            DialogHeyzapIncentivizedAdOffer dialog = DialogHeyzapIncentivizedAdOffer.newInstance();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            dialog.show(ft, Screen.DIALOG);

            shown = true;
        } else {
            shown = false;
        }
        return shown;
    }

    /**
     * While declines are below 2, the user is offered the rewarded video, falling back to a plain
     * video. After 2 declines, a plain video plays first, with the incentivized ad played
     * directly, without an offer, as the fallback. If no video works either way, the interstitial
     * chain runs. Example: 0 declines leads to the offer dialog; 2 declines leads to
     * VideoAd.display.
     */
    private boolean showHeyzapVideoAdOrRollback(PaperamaActivity activity) {
        if (isIncentivized()) {
            if (offerHeyzapIncentivizedAd(activity)) {
                return true;
            } else { // try regular video
                Log.w(TAG, "showHeyzapVideoAdOrRollback: no incentivized ad, trying to show regular video ad");
                if (showHeyzapVideoAd(activity)) {
                    return true;
                }
            }
        } else { // not incentivized
            if (showHeyzapVideoAd(activity)) {
                return true;
            } else { // try incentivized
                Log.w(TAG, "showHeyzapVideoAdOrRollback: no regular video ad, trying to show incentivized ad");
                if (showHeyzapIncentivizedAd(activity)) {
                    return true;
                }
            }
        }

        Log.w(TAG, "showHeyzapVideoAdOrRollback: no video ads at all, trying to show banner");
        return showHeyzapInterstitialAdOrRollback(activity);
    }

    /**
     * Heyzap level interstitial first; AdMob only if Heyzap had nothing cached.
     */
    private boolean showHeyzapInterstitialAdOrRollback(PaperamaActivity activity) {
        boolean heyzapShown = showHeyzapInterstitialAd(activity);
        return heyzapShown ? true : showAdmobBannerAd(activity);
    }

    /**
     * 0 or 1 stored declines give true and 2 or more give false. This also decides whether a
     * completed incentivized video earns hint points.
     */
    private boolean isIncentivized() {
        SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
        return settings.getVideoAdRefuseTimes() < MAX_OFFER_DECLINE_TIMES;
    }

	@Override
	public void onIncentivizedAdOfferDeclined() {
		Log.d(TAG, "onIncentivizedAdOfferDeclined: offer was declined");
		SettingsManager settings = SettingsManager.getInstance(ctx);
		// Each decline is persisted, so the second one turns isIncentivized false across sessions.
		settings.setVideoAdRefuseTimes(settings.getVideoAdRefuseTimes() + 1);
	}

	private boolean isFirstLevelPack(String packTag) {
		String firstTag = ctx.getString(R.string.packs_box_levels_tag_first);
		return firstTag.equals(packTag);
	}

	/**
	 * Alternates by last shown type. NOTHING leads to an interstitial, and VIDEO_AD leads to an
	 * interstitial. INTERSTITIAL_BANNER leads to video, except in the first pack below level 8,
	 * where only interstitials are used. Example: a banner in a later pack makes the next ad a
	 * video, and that video makes the one after it a banner again.
	 */
	private boolean chooseAndShowInterstitialLevelAd(PaperamaActivity activity, String packTag, int levelNumber) {
		boolean shown = false;
		AdType type = getLastShownAdType(activity);
		switch (type) {
			case NOTHING:
				// show banner for newcomers
				shown = showHeyzapInterstitialAdOrRollback(activity);
				break;
			case INTERSTITIAL_BANNER:
				if (isFirstLevelPack(packTag) && levelNumber < 8) {
					Log.d(TAG, "chooseAndShowInterstitialLevelAd: showing only banners before level 8");
					shown = showHeyzapInterstitialAdOrRollback(activity);
				} else {
					shown = showHeyzapVideoAdOrRollback(activity);
				}
				break;
			case VIDEO_AD:
				shown = showHeyzapInterstitialAdOrRollback(activity);
				break;
		}
		return shown;
	}

    @Override
    public void onInterstitialExitAdDismissed(PaperamaActivity activity) {
        activity.finish();
    }

    @Override
	public void onExitPromtConfirmed(PaperamaActivity activity) {
        if (com.heyzap.sdk.ads.InterstitialAd.isAvailable("exit")) {
            Log.d(TAG, "onExitPromtConfirmed: showing heyzap interstitial");
            com.heyzap.sdk.ads.InterstitialAd.display(activity, "exit");
            activity.getStatistics().onEvent(activity, "ad", "exit");
        } else if (admob.isLoaded()) {
            Log.d(TAG, "onExitPromtConfirmed: showing banner interstitial");
            admob.show();
            admobExitAdShown = true;
            activity.getStatistics().onEvent(activity, "ad_admob", "exit");
        } else {
            Log.w(TAG, "onExitPromtConfirmed: no available ads, just exit");
            onInterstitialExitAdDismissed(activity);
        }
	}

    @Override
    public void onStop(PaperamaActivity activity) {
    }

	@Override
	public void onDestroy(PaperamaActivity activity) {
	}

	@Override
	public boolean onBackPressed() {
        // Returns Heyzap's result so the caller can tell whether Heyzap handled the press.
        return HeyzapAds.onBackPressed();
    }

	@Override
	public void onPause(PaperamaActivity activity) {
	}

	@Override
	public void onResume(PaperamaActivity activity) {
	}

	/**
	 * Rewards a completed incentivized video with 2 hint points; incomplete views do nothing.
	 */
	private static class HeyzapIncentiveResultListener implements HeyzapAds.OnIncentiveResultListener {
		private final MediationAdManager adManager;

		public HeyzapIncentiveResultListener(MediationAdManager adManager) {
			this.adManager = adManager;
		}

		@Override
		public void onComplete(String tag) {
			// The decline count is checked at completion, so an incentivized video played as a
			// fallback after 2 declines earns nothing.
			if (adManager.isIncentivized()) {
				Log.d(TAG, "Heyzap: incentivized ad completed, rewarding the user");
				SettingsManager settings = SettingsManager.getInstance(adManager.ctx);
				settings.setHintPoints(settings.getHintPoints() + 2);
			} else {
				Log.d(TAG, "Heyzap: incentivized ad end, but not incentivized view, no reward");
			}
		}

		@Override
		public void onIncomplete(String tag) {
		}
	}

	/**
	 * Refetches ads after they are hidden and retries ads that failed to show.
	 */
	private static class HeyzapStatusListener extends HeyzapStatusAdapter {
        enum HeyzapType {
            INTERSTITIAL,
            VIDEO,
            INCENTIVIZED
        }

		private final WeakReference<PaperamaActivity> mActivityRef;
		private final HeyzapType type;
		/**
		 * Counts retries of the current failed show; reset to 0 on a successful show or after
		 * giving up.
		 */
		private int attempt = 0;

		private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * A single Runnable instance lets removeCallbacks cancel any pending retry before a new
         * one is posted, so retries never stack.
         */
        private final Runnable showAgain = new Runnable() {
            @Override
            public void run() {
                showAgain();
            }
        };

		public HeyzapStatusListener(HeyzapType type, PaperamaActivity activity) {
			mActivityRef = new WeakReference<>(activity);
			this.type = type;
		}

		@Override
		public void onHide(String tag) {
			if ("exit".equals(tag)) {
                PaperamaActivity activity = mActivityRef.get();
                if(activity != null) {
                    activity.getAdManager().onInterstitialExitAdDismissed(activity);
                }
			} else {
				logd("onHide: " + tag + ", fetching it again");
				fetch();
			}
		}

		/**
		 * Refetches by listener type; the INTERSTITIAL type always refetches the level tag,
		 * whichever tag was hidden.
		 */
		private void fetch() {
			switch (type) {
				case INTERSTITIAL:
					com.heyzap.sdk.ads.InterstitialAd.fetch(AD_LEVEL);
					break;
				case VIDEO:
					VideoAd.fetch();
					break;
				case INCENTIVIZED:
					IncentivizedAd.fetch();
					break;
			}
		}

        private void showAgain() {
            PaperamaActivity activity = mActivityRef.get();
            if(activity != null) {
                switch (type) {
                    case INTERSTITIAL:
                        com.heyzap.sdk.ads.InterstitialAd.display(activity);
                        break;
                    case VIDEO:
                        VideoAd.display(activity);
                        break;
                    case INCENTIVIZED:
                        IncentivizedAd.display(activity);
                        break;
                }
            }
        }

		@Override
		public void onFailedToShow(String tag) {
            // Allows up to 5 retries, each 100 ms apart; the sixth failure logs, resets the
            // counter and stops. A fetch runs after every failure either way, so a retry may find
            // a fresh ad.
            if (attempt < 5) {
                logw("onFailedToShow: " + tag + ", trying to show it again");
                attempt++;

                handler.removeCallbacks(showAgain);
                handler.postDelayed(showAgain, 100);
            } else {
                logw("onFailedToShow: " + tag + ", failed " + attempt + " times, I give up");
                attempt = 0;
            }

			fetch();
		}

		@Override
		public void onShow(String s) {
            if (attempt != 0) {
                logd("onShow: retry show was successful on attempt " + attempt);
                attempt = 0;
            }
		}

		@Override
		public void onAvailable(String tag) {
			logd("onAvailable: " + tag);
		}

		@Override
		public void onFailedToFetch(String tag) {
			logw("onFailedToFetch: " + tag);
		}

		private void logw(String message) {
			Log.w(TAG, getPrefix() + message);
		}

		private void logd(String message) {
			Log.d(TAG, getPrefix() + message);
		}

		private String getPrefix() {
			return type + " status: ";
		}
	}

    /**
     * Static and independent of manager state, so a test screen can be opened without an instance.
     */
    public static void showHeyZapTestActivity(Activity activity) {
        HeyzapAds.startTestActivity(activity);
    }
}
