/*
 * Passes rewarded video events back to BaseAdActivity. Loads started by showRewardedAd are shown
 * on arrival, closing an ad preloads the next one, and rewards go to the activity's onRewarded
 * hook. Failed loads started by requestRewarded show no message.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.os.Handler;

import com.caviarcore.onetclassic.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class RewardedAdListener implements RewardedVideoAdListener {
    final BaseAdActivity activity;

    RewardedAdListener(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Preloads with the requested flag set, so the next ad is held for the next
        // showRewardedAd.
        activity.requestRewarded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        new Handler().postDelayed(activity::hideLoadingView, 200);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (!activity.rewardedRequested) {
            activity.rewardedAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        activity.onRewarded(rewardItem);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        activity.hideLoadingView();
        // Only loads started by showRewardedAd tell the user; background preloads fail silently.
        if (!activity.rewardedRequested) {
            // error code 2 is a network error
            activity.showShortToast(
                    errorCode == 2 ? activity.getString(R.string.reward_network_error) : activity.getString(R.string.reward_no_fill));
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
