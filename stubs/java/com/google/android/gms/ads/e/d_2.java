// Stand-in for the ads SDK's rewarded ad listener (not served by any registry here).
package com.google.android.gms.ads.e;

public interface d_2 {
    void G();

    /** The ad closed. */
    void N();

    /** The ad opened. */
    void O();

    /** The ad loaded. */
    void R();

    /** The user earned the reward. */
    void a(b_2 reward);

    /** The ad failed to load, with the error code. */
    void b(int errorCode);

    void i();

    void j();
}
