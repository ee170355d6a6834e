package pikachu.co.dien.connect.animal.classic.activity;

import android.os.Handler;

import com.caviarcore.onetclassic.R;
import com.google.android.gms.ads.e.b_2;
import com.google.android.gms.ads.e.d_2;

class RewardedAdListener implements d_2 {
    final BaseAdActivity activity;

    RewardedAdListener(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void G() {
    }

    @Override
    public void N() {
        // Starts a new load through requestRewarded, which sets rewardedRequested again.
        activity.requestRewarded();
    }

    @Override
    public void O() {
        new Handler().postDelayed(activity::hideLoadingView, 200);
    }

    @Override
    public void R() {
        if (!activity.rewardedRequested) {
            activity.rewardedAd.q();
        }
    }

    @Override
    public void a(b_2 rewardItem) {
        // Forwards the reward to onRewarded, which does nothing unless a subclass overrides it.
        activity.onRewarded(rewardItem);
    }

    @Override
    public void b(int errorCode) {
        activity.hideLoadingView();
        // A toast appears only when the flag is already cleared, as showRewardedAd leaves it.
        // Loads started by requestRewarded fail silently.
        if (!activity.rewardedRequested) {
            // error code 2 is a network error
            activity.showShortToast(
                    errorCode == 2 ? activity.getString(R.string.reward_network_error) : activity.getString(R.string.reward_no_fill));
        }
    }

    @Override
    public void i() {
    }

    @Override
    public void j() {
    }
}
