/*
 * Passes interstitial ad events back to BaseAdActivity: it shows loads that a show call started,
 * hides the loading view and records when ads open.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;

import app.storage.GamePreferences;

class InterstitialAdListener extends AdListener {
    final BaseAdActivity activity;

    InterstitialAdListener(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        if (!activity.interstitialRequested) {
            activity.interstitialAd.show();
        }
    }

    @Override
    public void onAdOpened() {
        new Handler().postDelayed(activity::hideLoadingView, 200);
        // showInterstitialAd measures its delay window against this timestamp.
        GamePreferences.getInstance(activity).setLastAdShowTime(System.currentTimeMillis());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.hideLoadingView();
    }
}
