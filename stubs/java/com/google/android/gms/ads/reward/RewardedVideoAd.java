// Stand-in for the ads SDK's rewarded ad (not served by any registry here): a load succeeds at
// once and says so to its listener; show opens, rewards 5 and closes through the listener.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    public static final int REWARD_AMOUNT = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the unit. */
    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: it opens, rewards and closes. */
    public void show() {
        if (!loaded || listener == null) return;
        loaded = false;
        Log.i("ads", "rewarded ad shown");
        // Fires opened, rewarded and closed at once; never started or completed, unlike real ads.
        listener.onRewardedVideoAdOpened();
        listener.onRewarded(new RewardItem(REWARD_AMOUNT));
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }

    public void pause(Context context) {
    }
}
