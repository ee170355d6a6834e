// Stand-in for the ads SDK's ad request (not served by any registry here), built by AdRequest.Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /** The request builder. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
