// Stand-in for the crash reporting SDK (not served by any registry here): exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    /**
     * Only logs, unlike Crashlytics, which records a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.w("crashlytics", throwable);
    }
}
