/*
 * Drives the game's Chartboost lifecycle calls and its AdMob ads: a startup interstitial, an
 * after-level interstitial, a reserve interstitial and a rewarded video. onCreate builds the ad
 * objects, and onResume requests each one that is not yet loaded or loading; onCreate must come
 * before the other lifecycle methods, since the ad fields stay null until then. After a level,
 * showInterstitialAd applies tutorial and level-count gates, then chooseAndShowInterstitialLevelAd
 * alternates ad kinds using the last shown type stored in SettingsManager. Rewarded videos are
 * offered through a dialog until the user has declined twice, and completed views then add hint
 * points.
 */
package by.briretor.paperama.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import by.briretor.paperama.Consts;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.dialog.DialogRewardedAdOffer;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.chartboost.sdk.Chartboost;
import com.fdgentertainment.paperama.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.heyzap.sdk.ads.HeyzapAds;

public class AdmobMediationAdManager implements AdManager {

    private static final String TAG = AdmobMediationAdManager.class.getSimpleName();

    /**
     * Number of declined rewarded-ad offers at which isIncentivized turns false: with 0 or 1
     * refusals the offer dialog is used, and from 2 on videos are shown without an offer and give
     * no reward.
     */
    private static final int MAX_OFFER_DECLINE_TIMES = 2;
    /**
     * Application context, taken in the constructor so the manager does not hold the activity;
     * used for resources and SettingsManager.
     */
    private final Context ctx;
    /**
     * Reserve interstitial on the admob_unit_id unit, shown by showReserveAdmobBannerAd when the
     * after-level unit has nothing loaded.
     */
    private InterstitialAd testAdmobAd;
    /**
     * Startup interstitial; it has no reloader, and its listener is replaced on each show so that
     * it runs the caller's action on close.
     */
    private InterstitialAd admobStartUp;
    private InterstitialAd admobAfterLevel;
    private RewardedVideoAd admobRewardedVideo;

    /**
     * Levels finished since the last shown interstitial, kept only in memory; raised by
     * increaseAdLevelCounter and reset to 0 only when showInterstitialAd succeeds, so a failed
     * attempt is retried on the next level.
     */
    private int adFlagLevelsCounter = 0;

    /**
     * Returns versionName with " debug" appended when the app is built debuggable, or "1.0" if the
     * package lookup fails.
     */
    private String getVersion() {
        String version;
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
            boolean isDebuggable =  ( 0 != ( ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
            if (isDebuggable) {
                version += " debug";
            }
        } catch (PackageManager.NameNotFoundException e) {
            version = "1.0";
        }
        return version;
    }

    public AdmobMediationAdManager(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    @Override
    public void onCreate(PaperamaActivity activity) {
        // Chartboost is started with the app id and signature from resources before its own
        // onCreate hook is called.
        String appId = activity.getString(R.string.chartboost_app_id);
        String appSignature = activity.getString(R.string.chartboost_app_signature);
        Chartboost.startWithAppId(activity, appId, appSignature);
        Chartboost.onCreate(activity);

        initAdmob(activity);
    }

    private void initAdmob(PaperamaActivity activity) {
        testAdmobAd = new InterstitialAd(activity);
        testAdmobAd.setAdUnitId(activity.getString(R.string.admob_unit_id));
        // The reloader requests a fresh ad each time this one is closed; the first load comes from
        // cacheInterstitialAds.
        testAdmobAd.setAdListener(new AdmobAdReloader("Test", testAdmobAd));


        admobStartUp = new InterstitialAd(activity);
        admobStartUp.setAdUnitId(activity.getString(R.string.admob_mediation_startup));

        admobAfterLevel = new InterstitialAd(activity);
        admobAfterLevel.setAdUnitId(activity.getString(R.string.admob_mediation_levels));
        admobAfterLevel.setAdListener(new AdmobAdReloader("AfterLevel", admobAfterLevel));
        // The rewarded video is a shared SDK instance, and its listener holds this manager so it
        // can check isIncentivized when a reward arrives.
        admobRewardedVideo = MobileAds.getRewardedVideoAdInstance(activity);
        admobRewardedVideo.setRewardedVideoAdListener(new AdmobRewardedListener(this));
    }

    @Override
    public void increaseAdLevelCounter() {
        adFlagLevelsCounter++;
    }

    /**
     * @return true if ad is shown, false otherwise
     */
    @Override
    public boolean showInterstitialAd(PaperamaActivity activity, String packTag, int levelNumber) {
        // In debug builds no after-level ad is shown and the counter is left untouched.
        if (Consts.DEBUG) {
            Log.d(TAG, "showInterstitialAd: ads disabled in debug");
            return false;
        }
        Log.d(TAG, "showInterstitialAd: level finished, now pack: " + packTag + ", level: " + levelNumber);
        String firstPackTag = activity.getString(R.string.packs_box_levels_tag_first);
        boolean firstLevelPack = firstPackTag.equals(packTag);

        // Gates run in order: first-pack level 3 returns false; a counter of 1 in any pack returns
        // false; a counter of 2 on first-pack level 6 still returns false, because the first pack
        // up to level 7 needs 3; a counter of 2 on level 5 of another pack goes on to show.
        if (firstLevelPack && levelNumber < 4) {
            Log.d(TAG, "showInterstitialAd: too early to show ad, still tutorial");
            return false;
        }

        if (adFlagLevelsCounter < 2) {
            Log.d(TAG, "showInterstitialAd: not enough levels solved, only " + adFlagLevelsCounter);
            return false;
        }

        if (adFlagLevelsCounter < 3 && firstLevelPack && levelNumber <= 7) {
            Log.d(TAG, "showInterstitialAd: not enough levels solved in first pack, only " + adFlagLevelsCounter);
            return false;
        }

        boolean shown;
        Log.d(TAG, "showInterstitialAd: showing ads, levels solved counter = " + adFlagLevelsCounter);
        shown = chooseAndShowInterstitialLevelAd(activity, packTag, levelNumber);
        if (shown) {
            // Reset only on success, so after a failed show the counter keeps growing and the next
            // finished level tries again.
            adFlagLevelsCounter = 0;
            Log.d(TAG, "interstitial was shown");
        } else {
            Log.w(TAG, "interstitial wasn't able to show, delayed till next level");
        }

        return shown;
    }

    /**
     * @return true if ad is shown, false otherwise
     */
    @Override
    public boolean showStartupInterstitialAd(final PaperamaActivity activity, final Runnable action) {
        boolean shown = false;
        // Returns false without showing in debug builds, on the first app start, or when no
        // startup ad has finished loading.
        if (!Consts.DEBUG) {
            if (activity.isFirstStart()) {
                Log.d(TAG, "startup ad not shown - first start");
            } else {
                if (!admobStartUp.isLoaded()) {
                    Log.e(TAG, "startup ad not shown - not available");
                } else {
                    // The close listener is set right before show, so the caller's action runs on
                    // the UI thread once the ad is dismissed; when false is returned, the action
                    // is not run here.
                    admobStartUp.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            activity.runOnUiThread(action);
                        }
                    });
                    admobStartUp.show();
                    Log.d(TAG, "startup ad shown");
                    shown = true;
                }
            }
        }
        return shown;
    }

    @Override
    public void onStart(PaperamaActivity activity) {
        Chartboost.onStart(activity);
    }

    /**
     * Requests an ad for every unit that is neither loaded nor loading, so repeated resumes do not
     * stack requests; it runs on the UI thread from onResume.
     */
    private void cacheInterstitialAds() {
        if (!testAdmobAd.isLoaded() && !testAdmobAd.isLoading()) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            testAdmobAd.loadAd(adRequest);
        }

        if (!admobStartUp.isLoaded() && !admobStartUp.isLoading()) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            admobStartUp.loadAd(adRequest);
        } else {
            Log.d(TAG, "admobStartUp: no need to cache, already loaded");
        }

        if (!admobAfterLevel.isLoaded() && !admobAfterLevel.isLoading()) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            admobAfterLevel.loadAd(adRequest);
        } else {
            Log.d(TAG, "admobAfterLevel: no need to cache, already loaded");
        }

        // The rewarded video has no isLoading check here; loadAdmobRewardedAd repeats the isLoaded
        // guard and then requests the ad.
        if (!admobRewardedVideo.isLoaded()) {
            loadAdmobRewardedAd();
        } else {
            Log.d(TAG, "admobRewardedVideo: no need to cache, already loaded");
        }
    }

    private void loadAdmobRewardedAd() {
        if (admobRewardedVideo.isLoaded()) {
            Log.w(TAG, "loadAdmobRewardedAd:  already loaded");
            return;
        }
        // The rewarded unit id is passed on each load rather than set once on the ad object.
        String unitId = ctx.getString(R.string.admob_mediation_rewarded_video);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        admobRewardedVideo.loadAd(unitId, adRequest);
    }

    /**
     * Reads the stored last ad type; an empty or null string gives NOTHING, and a string that is
     * not an AdType name is logged and also gives NOTHING, so the rotation starts again with an
     * interstitial.
     */
    private AdType getLastShownAdType(Context ctx) {
        SettingsManager settingsManager = SettingsManager.getInstance(ctx.getApplicationContext());
        String adTypeString = settingsManager.getLastShownAdTypeString();
        if (TextUtils.isEmpty(adTypeString)) {
            return AdType.NOTHING;
        } else {
            AdType adType = AdType.NOTHING;
            try {
                adType = AdType.valueOf(adTypeString);
            } catch (Exception ex) {
                Log.e(TAG, "can't parse " + adTypeString, ex);
            }
            return adType;
        }
    }

    /**
     * Fallback for when the after-level unit is empty: shows the reserve interstitial if it is
     * loaded, otherwise starts loading it (unless a load is already running) and returns false. In
     * debug builds it shows a toast and returns true.
     */
    private boolean showReserveAdmobBannerAd(PaperamaActivity activity) {
        SettingsManager settingsManager = SettingsManager.getInstance(activity.getApplicationContext());
        // Written before the availability check, so INTERSTITIAL_BANNER is stored even when
        // nothing is shown and false is returned.
        settingsManager.setLastShownAdTypeString(AdType.INTERSTITIAL_BANNER.toString());

        if (Consts.DEBUG) {
            Toast.makeText(ctx, "There was no admob banner due to fillrate, but at this point you should see it", Toast.LENGTH_LONG).show();
        } else {
            boolean reserveAdAvailable = testAdmobAd.isLoaded();
            if (reserveAdAvailable) {
                testAdmobAd.show();
                Log.d(TAG, "don't have admob ad, showing");
            } else {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();
                if (!testAdmobAd.isLoading()) {
                    testAdmobAd.loadAd(adRequest);
                }
                Log.d(TAG, "don't have ads at all");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onIncentivizedAdOfferAccepted(PaperamaActivity activity) {
        // Plays the rewarded video if one is loaded, otherwise falls back to the after-level
        // interstitial and then the reserve one.
        boolean shown = showAdmobRewardedAd(activity);
        if (!shown) {
            Log.w(TAG, "onIncentivizedAdOfferAccepted: no video ads at all, trying to show banner");
            showAdmobInterstitialAdOrRollback(activity);
        } else {
            Log.d(TAG, "onIncentivizedAdOfferAccepted: video ad was shown");
        }
    }

    /**
     * Shows the loaded rewarded video and records VIDEO_AD; if none is loaded, it starts a load
     * and returns false so the caller can fall back.
     */
    private boolean showAdmobRewardedAd(Activity activity) {
        boolean status;
        if (admobRewardedVideo.isLoaded()) {
            admobRewardedVideo.show();
            SettingsManager settingsManager = SettingsManager.getInstance(activity.getApplicationContext());
            settingsManager.setLastShownAdTypeString(AdType.VIDEO_AD.toString());
            Log.d(TAG, "showAdmobRewardedAd: showing rewarded ad");
            status = true;
        } else {
            loadAdmobRewardedAd();
            Log.w(TAG, "showAdmobRewardedAd: no rewarded ad, trying to fetch");
            status = false;
        }
        return status;
    }

    /**
     * Tries the after-level interstitial first and only then the reserve one; true means one of
     * them was shown, or the debug toast appeared.
     */
    private boolean showAdmobInterstitialAdOrRollback(PaperamaActivity activity) {
        boolean admobShown = showAdmobInterstitialAd(activity);
        if (admobShown) {
            return true;
        } else {
            return showReserveAdmobBannerAd(activity);
        }
    }

    /**
     * When nothing is loaded, it starts a load for next time and returns false; on success it
     * records INTERSTITIAL_BANNER before calling show.
     */
    private boolean showAdmobInterstitialAd(Activity activity) {
        boolean result;
        if (!admobAfterLevel.isLoaded()) {
            Log.w(TAG, "showAdmobInterstitialAd: no admob after level interstitial ad available");
            if (!admobAfterLevel.isLoading()) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();
                admobAfterLevel.loadAd(adRequest);
            }
            result = false;
        } else {
            SettingsManager settingsManager = SettingsManager.getInstance(activity.getApplicationContext());
            settingsManager.setLastShownAdTypeString(AdType.INTERSTITIAL_BANNER.toString());
            admobAfterLevel.show();
            result = true;
        }
        return result;
    }

    /**
     * Read from SettingsManager on every call, so a decline recorded by
     * onIncentivizedAdOfferDeclined takes effect at the next ad choice and at the next onRewarded.
     */
    private boolean isIncentivized() {
        SettingsManager settingsManager = SettingsManager.getInstance(ctx.getApplicationContext());
        return settingsManager.getVideoAdRefuseTimes() < MAX_OFFER_DECLINE_TIMES;
    }

    @Override
    public void onIncentivizedAdOfferDeclined() {
        Log.d(TAG, "onIncentivizedAdOfferDeclined: offer was declined");
        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        // Adds one to the stored refusal count; after two declines isIncentivized returns false.
        int declineTimes = settingsManager.getVideoAdRefuseTimes();
        settingsManager.setVideoAdRefuseTimes(declineTimes + 1);
    }

    /**
     * Values are stored by name through toString and read back with valueOf, so renaming a
     * constant makes stored values fall back to NOTHING.
     */
    private enum AdType {
        NOTHING, INTERSTITIAL_BANNER, VIDEO_AD
    }


    /**
     * Opens the offer dialog only when a rewarded video is already loaded, and returns true
     * meaning offered, not watched; the last ad type is not updated here. Otherwise a load is
     * started and false is returned.
     */
    private boolean offerRewardedAd(PaperamaActivity activity) {
        boolean adOffered = false;

        if (admobRewardedVideo.isLoaded()) {
            Log.w(TAG, "offerRewardedAd: have incentivized ad, offering");
            DialogRewardedAdOffer dialog = DialogRewardedAdOffer.newInstance();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            dialog.show(ft, Screen.DIALOG);
            adOffered = true;
        } else {
            loadAdmobRewardedAd();
        }

        return adOffered;
    }

    /**
     * While offers are still allowed, it tries the offer dialog, then the after-level or reserve
     * interstitial. After two declines the order flips: interstitial first, then the rewarded
     * video shown directly, which onRewarded will not reward. Returns false when every option is
     * unavailable.
     */
    private boolean showAdmobRewardedVideoOrRollback(PaperamaActivity activity) {
        //#1 priority, incentivized
        if (isIncentivized()) {
            if (offerRewardedAd(activity)) return true;

            Log.w(TAG, "showAdmobRewardedVideoOrRollback: no rewarded ad, trying to show regular ad");
            boolean status = showAdmobInterstitialAdOrRollback(activity);
            if (status) {
                return true;
            }
        } else {
            if (showAdmobInterstitialAdOrRollback(activity))
                return true;

            Log.w(TAG, "showAdmobRewardedVideoOrRollback: no regular video ad, trying to show incentivized ad");
            if (showAdmobRewardedAd(activity))
                return true;
        }

        Log.w(TAG, "showHeyzapVideoAdOrRollback: no video ads at all");
        return false;
    }

    private boolean chooseAndShowInterstitialLevelAd(PaperamaActivity activity, String packTag, int levelNumber) {
        boolean status = false;

        // Rotation by the last recorded type: after NOTHING or VIDEO_AD an interstitial is tried;
        // after INTERSTITIAL_BANNER the rewarded path is used, except in the first pack below
        // FIRST_LEVEL_WITH_VIDEO_AD, where interstitials continue.
        AdType lastAdType = getLastShownAdType(activity);
        switch (lastAdType) {
            case NOTHING:
                status = showAdmobInterstitialAdOrRollback(activity);
                break;
            case INTERSTITIAL_BANNER:
                boolean firstLevelPack = isFirstLevelPack(packTag);
                if (firstLevelPack && levelNumber < FIRST_LEVEL_WITH_VIDEO_AD) { //no incentivized ads until level 8
                    Log.d(TAG, "chooseAndShowInterstitialLevelAd: showing only banners before level 8");
                    status = showAdmobInterstitialAdOrRollback(activity);
                } else {
                    status = showAdmobRewardedVideoOrRollback(activity); //incentivized
                }
                break;
            case VIDEO_AD:
                status = showAdmobInterstitialAdOrRollback(activity);
                break;
        }
        return status;
    }

    private boolean isFirstLevelPack(String packTag) {
        // Uses the same resource string that showInterstitialAd compares against for the first
        // pack.
        String firstPackTag = ctx.getString(R.string.packs_box_levels_tag_first);
        return firstPackTag.equals(packTag);
    }

    /**
     * Listener for the reserve and after-level interstitials that requests a new ad on every
     * close, so the unit is ready for the next show; a load failure is only logged, and the next
     * request then waits for cacheInterstitialAds or a show attempt.
     */
    static class AdmobAdReloader extends AdListener {

        InterstitialAd ad;
        String tag;

        public AdmobAdReloader(String tag, InterstitialAd ad) {
            this.tag = tag;
            this.ad = ad;
        }

        @Override
        public void onAdClosed() {
            // The qualified this is the reloader itself, so this reloads the ad passed to the
            // constructor.
            AdmobMediationAdManager.AdmobAdReloader.this.ad.loadAd(new AdRequest.Builder().build());
            Log.d(TAG, tag + ", AdmobAdReloader: ad closed, reloading");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e(TAG, tag + ", AdmobAdReloader: ad failed to load, error " + errorCode);
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, tag + ", AdmobAdReloader: ad loaded");
        }
    }

    /**
     * Rewarded-video listener; only onRewarded changes stored state, and the other callbacks just
     * log.
     */
    private static class AdmobRewardedListener implements RewardedVideoAdListener {

        private final AdmobMediationAdManager adManager;

        public AdmobRewardedListener(AdmobMediationAdManager adManager) {
            this.adManager = adManager;
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.d(TAG, "onRewarded");
            // The decline count is checked when the reward arrives, so a video shown through the
            // direct path after two declines earns nothing; otherwise 2 hint points are added to
            // the stored total.
            if (adManager.isIncentivized()) {
                Log.d(TAG, "incentivized ad completed, rewarding the user");
                SettingsManager settingsManager = SettingsManager.getInstance(adManager.ctx);
                settingsManager.setHintPoints(settingsManager.getHintPoints() + 2);
            } else {
                Log.d(TAG, "incentivized ad end, but not incentivized view, no reward");
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            Log.d(TAG, "onRewardedVideoAdFailedToLoad, error: " + errorCode);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Log.d(TAG, "onRewardedVideoAdLoaded");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(TAG, "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            Log.d(TAG, "onRewardedVideoStarted");
        }

    }

    @Override
    public void onStop(PaperamaActivity activity) {
        Chartboost.onStop(activity);
    }

    @Override
    public void onDestroy(PaperamaActivity activity) {
        Chartboost.onDestroy(activity);
        // The rewarded instance is paused, resumed and destroyed along with the activity, next to
        // the matching Chartboost calls.
        admobRewardedVideo.destroy(activity);
    }

    @Override
    public boolean onBackPressed() {
        // Chartboost gets the back press first; Heyzap is asked only if Chartboost did not consume
        // it.
        return Chartboost.onBackPressed() ? true : HeyzapAds.onBackPressed();
    }

    @Override
    public void onInterstitialExitAdDismissed(PaperamaActivity activity) {
    }

    @Override
    public void onPause(PaperamaActivity activity) {
        Chartboost.onPause(activity);
        admobRewardedVideo.pause(activity);
    }

    @Override
    public void onResume(final PaperamaActivity activity) {
        Chartboost.onResume(activity);
        admobRewardedVideo.resume(activity);
        // Caching is posted to the UI thread after the SDK resume calls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cacheInterstitialAds();
            }
        });
    }

    @Override
    public void onExitPromtConfirmed(PaperamaActivity activity) {
    }
}
