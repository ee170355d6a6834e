/*
 * Base activity that sets up a full-screen, screen-on window and analytics, and drives
 * interstitial, rewarded and banner ads for subclasses. Subclasses create the ads with
 * loadInterstitialAd, loadRewardedAd or by assigning bannerView, can preload with
 * requestInterstitial or requestRewarded, then call showInterstitialAd or showRewardedAd. The
 * requested flags tie these calls to the listeners: a load started by a request sets the flag and
 * the ad is held, while a load started by a show call has it cleared, so the listener shows that
 * ad on arrival. A loading view covers the wait.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.caviarcore.onetclassic.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.game.support.CrashReporter;
import app.game.support.RemoteFlags;
import app.storage.GamePreferences;

@SuppressLint("Registered")
public class BaseAdActivity extends AppCompatActivity {
    private Toast toast;
    protected AdView bannerView;
    protected InterstitialAd interstitialAd;
    protected RewardedVideoAd rewardedAd;
    protected String interstitialAdUnitId, rewardAdUnitId;
    protected FirebaseAnalytics analytics;
    /**
     * When false, the show calls start no fresh load and hide the loading view instead.
     */
    protected boolean connected;

    /**
     * True while a preloaded ad is held for a later show call; the listeners only auto-show a
     * freshly loaded ad while this is false.
     */
    protected boolean interstitialRequested = false;
    protected boolean interstitialEnabled = true;
    protected boolean rewardedRequested = false;
    protected boolean rewardedEnabled = true;

    /**
     * Any parse failure, including null or "12a", is logged and gives defaultValue; for example,
     * parseIntOr("12a", 5) is 5.
     */
    protected int parseIntOr(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            CrashReporter.logException(e);
            return defaultValue;
        }
    }

    /**
     * Called through RewardedAdListener when a reward is earned; the base version ignores it.
     */
    protected void onRewarded(RewardItem rewardItem) {
        // do nothing.
    }

    /**
     * Returns false when the switch is off, on the first day of play, inside the delay window, or
     * when connected is false. Otherwise it returns true.
     */
    protected boolean showInterstitialAd(int timeout, boolean applyDelay) {
        if (!RemoteFlags.interstitialAdsEnabled) return false;
        if (StartActivity.isFirstDayPlay) {
            return false;
        }
        if (applyDelay) {
            // Seconds since an interstitial last opened, as recorded by
            // InterstitialAdListener.onAdOpened. For example, an ad shown 45 s ago with a 60 s
            // delay returns false and logs "new_returnByDelay".
            long delaySeconds = (System.currentTimeMillis() - GamePreferences.getInstance(this)
                    .getLastAdShowTime()) / 1000;
            long secondBetweenAds = GamePreferences.getInstance(this).getAdsDelay();

            if (delaySeconds < secondBetweenAds) {
                logEvent("returnByDelay");
                return false;
            }
        }

        showLoadingView();

        // The timer hides the loading view after timeout ms even if no ad opens. new Handler needs
        // a Looper, so call this on the main thread.
        new Handler().postDelayed(this::hideLoadingView, timeout);
        try {
            // A preloaded ad is used once. The flag is cleared first, so if the ad has not loaded
            // yet, its later onAdLoaded shows it at once.
            if (interstitialRequested) {
                interstitialRequested = false;
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    return true;
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        if (!connected) {
            hideLoadingView();
            return false;
        }

        // Loads with the flag false, so InterstitialAdListener shows the ad when it arrives. True
        // here means a load is pending, not that an ad was shown.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return true;
    }

    protected void showRewardedAd(int timeout) {
        if (!RemoteFlags.rewardAdsEnabled) return;
        showLoadingView();

        new Handler().postDelayed(this::hideLoadingView, timeout);

        try {
            if (rewardedRequested) {
                rewardedRequested = false;
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                    return;
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        if (!connected) {
            // Only the no-connection case gets a message here; load failures are reported through
            // RewardedAdListener.
            showShortToast(getString(R.string.reward_network_error));
            hideLoadingView();
            return;
        }
        // Unlike interstitials, rewarded loads name the ad unit on each call, using
        // rewardAdUnitId.
        rewardedAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());
    }

    public void showMessage(String message) {
        // Cancelling the previous toast keeps one message on screen instead of a queue.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void showShortToast(String message) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void logEvent(String id) {
        // Event names get the "new_" prefix, so logEvent("returnByDelay") records
        // "new_returnByDelay". analytics is set in onCreate, so this needs onCreate to have run.
        analytics.logEvent("new_" + id, new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The resource id is the default; a stored id replaces it only while preferences report
        // ads enabled.
        String id = getString(R.string.ad_id);

        if (GamePreferences.getInstance(this).isAdsEnabled()) {
            id = GamePreferences.getInstance(this).getAppAdsId();
        }

        // The SDK is initialised only from StartActivity, and an id of length 0 or 1 skips it.
        if ((this instanceof StartActivity) && id != null && id.length() > 1) {
            MobileAds.initialize(this, id);
        }
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }

        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        if (bannerView != null) {
            bannerView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (rewardedAd != null) {
            // Resume failures are only printed, not sent to CrashReporter.
            try {
                rewardedAd.resume(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    protected void hideLoadingView() {
        try {
            // In a layout without init_ads_v2, findViewById returns null; the resulting exception
            // is caught and logged.
            findViewById(R.id.init_ads_v2).setVisibility(View.GONE);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Must run before requestInterstitial or showInterstitialAd, which use interstitialAd without
     * a null check.
     */
    protected void loadInterstitialAd() {
        if (!RemoteFlags.interstitialAdsEnabled) return;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new InterstitialAdListener(this));
    }

    protected void loadRewardedAd() {
        if (!RemoteFlags.rewardAdsEnabled) return;
        // Likewise needed before requestRewarded or showRewardedAd.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedAdListener(this));
    }

    protected void loadBannerAd() {
        if (!RemoteFlags.bannerAdsEnabled) return;
        // bannerView is assigned by subclasses; while it is null, nothing loads.
        if (bannerView != null) {
            bannerView.loadAd(new AdRequest.Builder().build());
        }
    }

    public GamePreferences preferences() {
        return GamePreferences.getInstance(BaseAdActivity.this);
    }

    protected void requestInterstitial() {
        if (!RemoteFlags.interstitialAdsEnabled) return;
        // The flag is set before loading so the listener holds the ad instead of showing it.
        interstitialRequested = true;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    protected void requestRewarded() {
        if (!RemoteFlags.rewardAdsEnabled) return;
        rewardedRequested = true;
        rewardedAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());
    }

    protected void showLoadingView() {
        try {
            findViewById(R.id.init_ads_v2).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }
}
