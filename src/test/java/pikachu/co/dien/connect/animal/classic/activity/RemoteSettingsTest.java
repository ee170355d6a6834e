/*
 * Drives the start screen's remote settings fetch against a local MockWebServer and checks what
 * each answer leaves in the preferences and on screen. setUp points the app's "settingsServer"
 * preference at the server. The server's dispatcher counts requests for /new/settings.json and
 * serves either the test's own `settings` text or the matching file under stubs/server. Each test
 * calls fetch(), which clears the last-fetch time, opens a new StartActivity and waits until the
 * analytics log records a response or a failure. Tests then change one field of the settings file
 * through settings(from, to) and fetch again. Preferences persist across all screens a test opens,
 * so later steps build on what earlier fetches stored.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caviarcore.onetclassic.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.game.support.RemoteFlags;

/** The start screen's settings fetch, served by the stand-in files of stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class RemoteSettingsTest {
    /**
     * Path of the settings file, relative to the working directory. settings(from, to) always
     * edits a fresh read of this file, so each edit starts from the file's version 2 and never
     * from the previous edit.
     */
    private static final String SETTINGS = "stubs/server/new/settings.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private SharedPreferences prefs;
    /** When set, served in place of the stand-in's settings file. */
    private String settings;
    /**
     * Counts requests for /new/settings.json only. Other paths, such as the start image, are not
     * counted, so the assertions on it measure settings fetches alone.
     */
    private final AtomicInteger fetches = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The count is taken before the override check, so fetches answered from `settings` are
        // counted as well.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    if (request.getPath().equals("/new/settings.json")) fetches.incrementAndGet();
                    if (settings != null && request.getPath().equals("/new/settings.json"))
                        return new MockResponse().setBody(settings);
                    // Any other path maps onto a file under stubs/server. For example,
                    // /new/start.jpg reads stubs/server/new/start.jpg, and a path with no such
                    // file gets a 404.
                    File file = new File("stubs/server" + request.getPath());
                    return file.isFile() ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                            : new MockResponse().setResponseCode(404);
                } catch (java.io.IOException e) {
                    // A file that exists but cannot be read fails the request by throwing, instead
                    // of serving an empty body.
                    throw new IllegalStateException(e);
                }
            }
        });
        server.start();
        prefs = AppState.fresh();
        // The app reads its settings base URL from this preference, so it must be committed before
        // any StartActivity is built.
        prefs.edit().putString("settingsServer", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the start screen when the fetch interval has passed, and waits for the answer. */
    private StartActivity fetch() throws InterruptedException {
        // A last fetch time of 0 makes any stored interval count as passed, so the screen built
        // below requests the settings.
        prefs.edit().putLong("lastTimeLoadJson", 0).commit();
        // The baseline is taken before the screen exists, so a log line written during setup()
        // already counts as the new answer.
        int answers = answers();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Polls for at most 250 × 20 ms = 5 s. The response comes in off the main thread, and
        // idling the main looper each round runs the callbacks posted to it, including the one
        // that writes the analytics line.
        for (int i = 0; i < 250 && answers() == answers; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails here, so later assertions never read preferences the fetch has not yet
        // written.
        assertTrue("the settings answer came", answers() > answers);
        return activity;
    }

    /**
     * Counts both outcomes, so a failed fetch (for example with the server shut down) also ends
     * the wait in fetch().
     */
    private static int answers() {
        return (int) ShadowLog.getLogsForTag("analytics").stream()
                .filter(item -> item.msg.startsWith("new_onResponse") || item.msg.startsWith("new_onFailure")).count();
    }

    private static String message(StartActivity activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    /**
     * The latest dialog may already be dismissed, so only one that is still showing counts as the
     * promo.
     */
    private static Dialog promo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String settings(String from, String to) throws Exception {
        // Plain text replacement: if `from` is not in the file, the text is served unchanged and
        // the edit silently does nothing.
        return new String(Files.readAllBytes(new File(SETTINGS).toPath()), "UTF-8").replace(from, to);
    }

    @Test
    public void aFetchHappensOnlyAfterTheStoredIntervalAndTheFirstDayStoresSettingsOnly() throws Exception {
        // With fresh preferences the first screen makes no settings request. Neither does a screen
        // whose last fetch was 99 s ago; only the reset in fetch() triggers one.
        Robolectric.buildActivity(StartActivity.class).setup();
        prefs.edit().putLong("lastTimeLoadJson", System.currentTimeMillis() - 99000).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(0, fetches.get());

        StartActivity firstDay = fetch();
        assertEquals(1, fetches.get());
        // The first-day fetch stores the version 2 settings, including a 3600 s interval, but
        // shows no promo, toast or message.
        assertEquals(2, prefs.getInt("versionSettings", 0));
        assertEquals(3600, prefs.getInt("timeDelayLoadJson", 0));
        assertNull("no promo on the first day", promo());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", message(firstDay));

        // 3000 × 1000 ms is 3000 s ago, still under the stored 3600 s, so this screen must not
        // fetch.
        prefs.edit().putLong("lastTimeLoadJson", System.currentTimeMillis() - 3000 * 1000L).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("within the stored interval", 1, fetches.get());

        // Only the first response of a screen is handled.
        settings = settings("\"versionSettings\": 2", "\"versionSettings\": 5");
        // Builds the list the way the fetch would, through Gson into SettingItem[], and hands it
        // straight to the screen that already answered. Version 5 would otherwise replace the
        // stored 2.
        firstDay.onResponse(null, retrofit2.Response.success(Arrays.asList(
                new com.google.gson.Gson().fromJson(settings, app.config.SettingItem[].class))));
        assertEquals(2, prefs.getInt("versionSettings", 0));
    }

    @Test
    public void newerSettingsAreStoredAndSwitchTheAdsWhileAnOlderVersionChangesNothing() throws Exception {
        // installedDaysAgo returns the preferences it prepared, and the server address is stored
        // on them again before the first fetch.
        AppState.installedDaysAgo(2).edit().putString("settingsServer", server.url("/").toString()).commit();
        StartActivity activity = fetch();
        // Past the first day the same file is applied in full. The flags and numbers below are its
        // values, and the new-version toast and the promoted message follow.
        assertEquals(2, prefs.getInt("versionSettings", 0));
        assertFalse(prefs.getBoolean("opt_isAds", true));
        assertTrue(prefs.getBoolean("SHOW_RATE_GAME", false));
        assertTrue(prefs.getBoolean("SHOW_ADS_WHEN_PAUSE_GAME", false));
        assertTrue(prefs.getBoolean("USE_MY_SEED", false));
        assertTrue(prefs.getBoolean("isRequestBackground", false));
        assertTrue(prefs.getBoolean("isShowBackground", false));
        assertTrue(prefs.getBoolean("isEnableAds", false));
        assertEquals(600, prefs.getInt("TIME_DELAY_SHOW_ADS", 0));
        assertEquals(1893456000L, prefs.getLong("showBackgroundBeforeTime", 0));
        assertEquals("1-1-1-1-0-bg/-1-2", prefs.getString("ruleShowBackground", null));
        assertEquals("1-1-1-1-0-bg/-1-2", prefs.getString("ruleAnimal", null));
        assertEquals(activity.getString(R.string.new_update), ShadowToast.getTextOfLatestToast());
        assertEquals("New: a puzzle game from the same studio", message(activity));
        // Clicking the message opens the store page of the package that the settings promote.
        activity.findViewById(R.id.message).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.puzzle"), shadowOf(activity).getNextStartedActivity().getData());

        // Version 3 is newer than the stored 2, so the changed infoEnableAds text is stored. The
        // flags below show that its middle part controls interstitials and its last part rewarded
        // ads.
        settings = settings("\"versionSettings\": 2", "\"versionSettings\": 3").replace("\"1-1-1\"", "\"1-0-1\"");
        fetch();
        assertEquals("1-0-1", prefs.getString("infoEnableAds", null));
        // The flags are checked only after another screen starts, and that screen reads the stored
        // text into RemoteFlags.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertFalse(RemoteFlags.interstitialAdsEnabled);
        assertTrue(RemoteFlags.rewardAdsEnabled);

        // Version 1 is below the stored 3, so the edited delay is ignored and both the version and
        // 600 stay.
        settings = settings("\"versionSettings\": 2", "\"versionSettings\": 1").replace("600", "5");
        fetch();
        assertEquals("an older version", 3, prefs.getInt("versionSettings", 0));
        assertEquals(600, prefs.getInt("TIME_DELAY_SHOW_ADS", 0));

        // An empty list is answered, but it changes nothing stored.
        settings = "[]";
        fetch();
        assertEquals("an empty list", 3, prefs.getInt("versionSettings", 0));
    }

    @Test
    public void vietnameseMessagesAreOneOfTheListAndCachedForAFailedFetch() throws Exception {
        // Four days after install, with isVN stored as already set.
        AppState.installedDaysAgo(4).edit().putString("settingsServer", server.url("/").toString())
                .putBoolean("isSet_isVN", true).putBoolean("isVN", true).commit();
        PackageInfo promoted = new PackageInfo();
        promoted.packageName = "com.example.puzzle";
        // The promoted package is installed, so the fetch must skip the promo for it.
        shadowOf(app.getPackageManager()).installPackage(promoted);
        List<String> messages = Arrays.asList("Clear a board quickly for a bigger score", "Every day brings free helps",
                "Stuck? Tap the light bulb");
        StartActivity activity = fetch();
        assertTrue(messages.contains(message(activity)));
        // The screen shows one of the messages and stores all of them joined by the character '0'.
        assertEquals(String.join("0", messages), prefs.getString("msg", null));
        assertNull("an installed app is not promoted", promo());

        // Replaces the cache with two entries split on '0'. With the server down the fetch fails,
        // and the message comes from this cache.
        prefs.edit().putString("msg", "Cached one0Cached two").commit();
        server.shutdown();
        activity = fetch();
        assertTrue(message(activity).startsWith("Cached "));
    }

    @Test
    public void thePromoShowsUnlessInstalledClosableAsToldOnceADayAsToldAndAgainOnBack() throws Exception {
        // Two days after install, the version 2 file opens the promo on the fetch, with the exit
        // icon visible because the file marks it closable.
        AppState.installedDaysAgo(2).edit().putString("settingsServer", server.url("/").toString()).commit();
        StartActivity activity = fetch();
        Dialog dialog = promo();
        assertEquals("Puzzle time", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgExit).getVisibility());
        dialog.findViewById(R.id.imgExit).performClick();
        assertNull(promo());
        // After the exit icon closes the promo, back on the screen shows it once more; after that,
        // back does not bring it again.
        activity.onBackPressed();
        assertTrue("back shows the promo once more", promo() != null);
        promo().dismiss();
        activity.onBackPressed();
        assertNull(promo());

        // settings() reads the file again, so this edit keeps every other field as in the file,
        // including isShowOnceInDay false.
        settings = settings("\"isCloseAble\": true", "\"isCloseAble\": false");
        dialog = fetchPromo();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.imgExit).getVisibility());
        // A full back key press, down then up, leaves a non-closable dialog open; only the
        // download button closes it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back cannot close it", dialog.isShowing());
        dialog.findViewById(R.id.download).performClick();
        assertFalse(dialog.isShowing());

        // This edit also starts from the file, so isCloseAble is true again. Once a day means a
        // second fetch on the same day shows nothing.
        settings = settings("\"isShowOnceInDay\": false", "\"isShowOnceInDay\": true");
        assertTrue("the first try of the day", fetchPromo() != null);
        promo().dismiss();
        assertNull("a later try that day", fetchPromo());
    }

    /**
     * Fetches on a new screen and returns the promo showing afterwards, or null.
     */
    private Dialog fetchPromo() throws InterruptedException {
        fetch();
        return promo();
    }

    @Test
    public void withRemoteBackgroundsTheStartImageComesFromTheSameServer() throws Exception {
        // With remote backgrounds on, the screen's first request to the server is the start image.
        // takeRequest waits up to 5 s and returns requests in arrival order.
        prefs.edit().putBoolean("isRequestBackground", true).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/new/start.jpg", request.getPath());
    }
}
