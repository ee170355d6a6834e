// Stand-in for the ads SDK's rewarded ad (not served by any registry here): a load succeeds at
// once and says so to its listener; show opens, rewards 5 and closes through the listener.
package com.google.android.gms.ads.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.d_2;

public final class c_2 {
    public static final int REWARD_AMOUNT = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private com.google.android.gms.ads.e.d_2 listener;
    private boolean loaded;

    /** Sets the listener. */
    public void a(com.google.android.gms.ads.e.d_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the unit. */
    public void a(String adUnitId, d_2 request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.R();
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean K() {
        return loaded;
    }

    /** Shows the loaded ad: it opens, rewards and closes. */
    public void q() {
        if (!loaded || listener == null) return;
        loaded = false;
        Log.i("ads", "rewarded ad shown");
        listener.O();
        listener.a(new b_2(REWARD_AMOUNT));
        listener.N();
    }

    /** Resumes. */
    public void a(Context context) {
    }

    /** Destroys. */
    public void b(Context context) {
    }

    /** Pauses. */
    public void c(Context context) {
    }
}
