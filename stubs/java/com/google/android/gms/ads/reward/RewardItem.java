// Stand-in for the ads SDK's reward item (not served by any registry here).
package com.google.android.gms.ads.reward;

public final class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
