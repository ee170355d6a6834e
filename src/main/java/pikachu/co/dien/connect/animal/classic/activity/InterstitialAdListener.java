package pikachu.co.dien.connect.animal.classic.activity;

import android.os.Handler;

import com.google.android.gms.ads.b_2;

import app.storage.GamePreferences;

class InterstitialAdListener extends b_2 {
    final BaseAdActivity activity;

    InterstitialAdListener(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d() {
        if (!activity.interstitialRequested) {
            activity.interstitialAd.c();
        }
    }

    @Override
    public void e() {
        // Hides the loading view 200 ms later. Records now as the last ad show time, which
        // showInterstitialAd checks against the ads delay.
        new Handler().postDelayed(activity::hideLoadingView, 200);
        GamePreferences.getInstance(activity).setLastAdShowTime(System.currentTimeMillis());
    }

    @Override
    public void a(int errorCode) {
        // Any error code just hides the loading view. The code value itself is not used.
        activity.hideLoadingView();
    }
}
