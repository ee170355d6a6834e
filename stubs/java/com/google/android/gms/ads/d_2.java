// Stand-in for the ads SDK's ad request (not served by any registry here), built by d_2.a_2.
package com.google.android.gms.ads;

public final class d_2 {
    private d_2() {
    }

    /** The request builder; a() builds the request. */
    public static final class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
