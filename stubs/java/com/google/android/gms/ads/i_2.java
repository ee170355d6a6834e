// Stand-in for the ads SDK's entry point (not served by any registry here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.e.c_2;

public final class i_2 {
    private i_2() {
    }

    /** Initialises the SDK with the app's ads id. */
    public static void a(Context context, String appAdsId) {
    }

    /** The rewarded ad of this context. */
    public static c_2 a(Context context) {
        return new c_2();
    }
}
