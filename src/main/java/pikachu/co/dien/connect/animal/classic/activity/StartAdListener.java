/*
 * When the banner loads, hides the imgStart view and makes StartActivity's bannerView visible, so
 * the banner appears only once it has an ad.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.view.View;

import com.caviarcore.onetclassic.R;
import com.google.android.gms.ads.AdListener;

class StartAdListener extends AdListener {
    final StartActivity activity;

    StartAdListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        activity.findViewById(R.id.imgStart).setVisibility(View.GONE);
        activity.bannerView.setVisibility(View.VISIBLE);
    }
}
