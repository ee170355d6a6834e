/*
 * Forwards caught exceptions to the crash-reporting library as non-fatal reports.
 */
package app.game.support;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {
  public static void logException(Exception exception) {
    Crashlytics.logException(exception);
  }
}
