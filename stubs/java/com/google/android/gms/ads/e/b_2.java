// Stand-in for the ads SDK's reward item (not served by any registry here).
package com.google.android.gms.ads.e;

public final class b_2 {
    private final int amount;

    public b_2(int amount) {
        this.amount = amount;
    }

    /** The reward's amount. */
    public int J() {
        return amount;
    }
}
