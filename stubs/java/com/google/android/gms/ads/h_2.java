// Stand-in for the ads SDK's interstitial ad (not served by any registry here): a load succeeds
// at once and says so to its listener; show opens the ad through the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class h_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private b_2 listener;
    private boolean loaded;

    public h_2(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(d_2 request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.d();
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void c() {
        if (!loaded) return;
        loaded = false;
        Log.i("ads", "interstitial ad shown");
        if (listener != null) listener.e();
    }
}
