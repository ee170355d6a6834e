package pikachu.co.dien.connect.animal.classic.activity;

import android.app.Application;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import app.game.support.RemoteFlags;
import app.storage.GamePreferences;
import app.storage.LeaderboardStore;

/** Test helper: a fresh install's state, since the app keeps some of it in static fields. */
final class AppState {
    static final long DAY = 86400000L;

    private AppState() {
    }

    /** Forgets the statics of an earlier test; the settings fetch is held unless a test allows it. */
    static SharedPreferences fresh() {
        try {
            // Clearing each store's "instance" makes its next use rebuild from this test's
            // preferences.
            for (Class<?> store : new Class<?>[] {GamePreferences.class, LeaderboardStore.class}) {
                Field instance = store.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Static fields outlive a single test, so each one is set back to a fresh install's value.
        StartActivity.isFirstDayPlay = StartActivity.isVN = StartActivity.isInstalledOldVersion = false;
        StartActivity.pendingGiftReward = false;
        RemoteFlags.bannerAdsEnabled = RemoteFlags.interstitialAdsEnabled = RemoteFlags.rewardAdsEnabled = true;
        SharedPreferences prefs = prefs();
        // A load stamped with the current time holds the settings fetch.
        prefs.edit().putLong("lastTimeLoadJson", System.currentTimeMillis()).commit();
        return prefs;
    }

    static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences("prefs", 0);
    }

    /** An install that is the given number of days old. */
    static SharedPreferences installedDaysAgo(int days) {
        SharedPreferences prefs = fresh();
        // days * DAY is computed as a long, so large day counts do not overflow int.
        prefs.edit().putLong("FIRST_TIME_OPEN_GAME", System.currentTimeMillis() - days * DAY).commit();
        return prefs;
    }
}
