// Stand-in for the ads SDK's ad listener base class (not served by any registry here): every
// callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad opened (shown). */
    public void onAdOpened() {
    }

    /** The ad failed to load, with the error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
