// Stand-in for the ads SDK's ad listener base class (not served by any registry here): every
// callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class b_2 {
    /** The ad loaded. */
    public void d() {
    }

    /** The ad opened (shown). */
    public void e() {
    }

    /** The ad failed to load, with the error code. */
    public void a(int errorCode) {
    }
}
