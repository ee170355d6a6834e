/*
 * Exercises StartActivity the way a player would. Each test sets preferences, opens the screen
 * through the launcher intent with open(), and clicks views or calls the screen's public handlers.
 * It then checks the stored preferences, the started intents and which panels are shown.
 * connectivityChanged() switches the shadow ConnectivityManager between the network it first saw
 * and none, then broadcasts the change; the screen uses this to decide on ads, the rate panel and
 * counting rate clicks. Preferences persist across every screen a test opens, and the static
 * StartActivity.isFirstDayPlay, StartActivity.isVN and RemoteFlags are shared as well.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caviarcore.onetclassic.R;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.game.support.RemoteFlags;
import app.storage.SaveDatabase;

/** The start screen's jobs, each clicked as a player would. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * The network that was active before the first connectivityChanged call, kept so it can be
     * restored when going back online.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        prefs = AppState.fresh();
    }

    private StartActivity open() {
        // The screen is built from the launcher intent, so it gets the same intent as a real
        // launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Idling runs what the screen posted during setup before the test reads it.
        idle();
        return activity;
    }

    private void connectivityChanged(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call, before anything is set to null, so a later online call
        // restores the original network.
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
        // The screen learns of the change through this broadcast, which is delivered when the
        // looper idles below.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(StartActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Intent started(StartActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openingGrantsTheDayBonusOnceADayAndTipsAfterTheFirstDay() {
        // A fresh install's first open gives 4 lives and 10 helps, with no message and no gift
        // icon.
        StartActivity first = open();
        assertEquals(4, prefs.getInt("COUNT_LIVE", 0));
        assertEquals(10, prefs.getInt("FREE_HELP", 0));
        assertEquals("", ((TextView) first.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.imgGift).getVisibility());

        // A second open on the same day grants nothing more.
        open();
        assertEquals(4, prefs.getInt("COUNT_LIVE", 0));

        // The next day, two days after install.
        prefs.edit().putLong("FIRST_TIME_OPEN_GAME", System.currentTimeMillis() - 2 * AppState.DAY)
                .putString("DATE_TIME_FIRST_OPEN_GAME_TODAY", "20000101").commit();
        // The stored day stamp is not today, so this open counts as a new day. Lives go from 4 to
        // 6 and helps from 10 to 15, and a tip and the gift icon appear.
        StartActivity later = open();
        assertEquals(6, prefs.getInt("COUNT_LIVE", 0));
        assertEquals(15, prefs.getInt("FREE_HELP", 0));
        assertNotEquals("", ((TextView) later.findViewById(R.id.message)).getText().toString());
        assertTrue(later.findViewById(R.id.imgGift).isShown());
    }

    @Test
    public void settingsStoreTheModeAndTheIconStyle() {
        AppState.installedDaysAgo(1).edit().putBoolean("isSet_isVN", true).putBoolean("isVN", true).commit();
        StartActivity activity = open();
        ((ViewGroup) activity.findViewById(R.id.layout_left)).getChildAt(3).performClick();
        // Child 3 of layout_left opened the settings panel. With the Vietnamese flag set, the
        // style checkboxes are shown, and the defaults are HARD_MODE and the classic style.
        RadioGroup modes = activity.findViewById(R.id.radioGroupMode);
        assertTrue(activity.findViewById(R.id.startViewSetting).isShown());
        assertTrue(activity.findViewById(R.id.cbClassic).isShown());
        assertTrue(((RadioButton) modes.findViewWithTag("HARD_MODE")).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbClassic)).isChecked());

        modes.findViewWithTag("EASY_MODE").performClick();
        // The two style checkboxes exclude each other: checking animal unchecks classic.
        activity.findViewById(R.id.cbAnimal).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.cbClassic)).isChecked());
        // OK stores the tag of the checked radio button as GAME_MODE and the animal style as
        // "icon", then hides the panel.
        click(activity, R.id.startViewSettingOk);
        assertEquals("EASY_MODE", prefs.getString("GAME_MODE", null));
        assertEquals("icon", prefs.getString("selected_image", null));
        assertFalse(activity.findViewById(R.id.startViewSetting).isShown());

        StartActivity again = open();
        again.onClickSetting(null);
        RadioGroup againModes = again.findViewById(R.id.radioGroupMode);
        assertTrue(((RadioButton) againModes.findViewWithTag("EASY_MODE")).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbAnimal)).isChecked());
        // Choosing classic is stored as "iicon".
        again.findViewById(R.id.cbClassic).performClick();
        click(again, R.id.startViewSettingOk);
        assertEquals("iicon", prefs.getString("selected_image", null));

        // Outside the Vietnamese locale the style rows are hidden and the animal style forced.
        prefs.edit().putBoolean("isVN", false).commit();
        StartActivity elsewhere = open();
        elsewhere.onClickSetting(null);
        assertFalse(elsewhere.findViewById(R.id.cbClassic).isShown());
        assertFalse(elsewhere.findViewById(R.id.cbAnimal).isShown());
        click(elsewhere, R.id.startViewSettingOk);
        // Even though classic was stored before, the forced animal style writes "icon" again.
        assertEquals("icon", prefs.getString("selected_image", null));
    }

    @Test
    public void playOpensTheGameForAResultAndItsEndShowsAnInterstitialElseTheRatePanel() {
        // Four days after install with the rate switch on, and online so ads can load.
        AppState.installedDaysAgo(4).edit().putBoolean("SHOW_RATE_GAME", true).commit();
        StartActivity activity = open();
        connectivityChanged(true);
        ((ViewGroup) activity.findViewById(R.id.layout_left)).getChildAt(0).performClick();
        // Play starts GameActivity for a result with request code 100.
        ShadowActivity.IntentForResult game = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), game.intent.getComponent().getClassName());
        assertEquals(100, game.requestCode);

        // The first result shows an interstitial and stamps LAST_TIME_SHOW_ADS, so the rate panel
        // stays hidden.
        shadowOf(activity).receiveResult(game.intent, 0, null);
        idle();
        assertTrue(prefs.getLong("LAST_TIME_SHOW_ADS", 0) > 0);
        assertFalse(activity.findViewById(R.id.startViewRate).isShown());

        // Within the delay between ads the rate panel comes instead.
        shadowOf(activity).receiveResult(game.intent, 0, null);
        idle();
        assertTrue(activity.findViewById(R.id.startViewRate).isShown());
    }

    @Test
    public void continueOpensTheSavedGamesAndRankTheLeaderboard() {
        StartActivity activity = open();
        ViewGroup buttons = activity.findViewById(R.id.layout_left);
        // Child 1 starts the saved games and child 2 the leaderboard.
        buttons.getChildAt(1).performClick();
        assertEquals(SaveActivity.class.getName(), started(activity).getComponent().getClassName());
        buttons.getChildAt(2).performClick();
        assertEquals(LeaderboardActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void rateLinkOpensTheStoreListingAndCountsOnlyOnline() {
        StartActivity activity = open();
        connectivityChanged(true);
        // Online, the rate link opens the store listing and records the click.
        click(activity, R.id.rate);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), started(activity).getData());
        assertTrue(prefs.getBoolean("isClickRateGame", false));

        // Without a store app the web page opens.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes unresolvable intents fail, and only the web URL resolves
        // here, so the screen falls back to it. It is switched off again so later starts are not
        // checked.
        shadowOf(app).checkActivities(true);
        click(activity, R.id.rate);
        assertEquals(web, started(activity).getData());
        shadowOf(app).checkActivities(false);

        prefs.edit().putBoolean("isClickRateGame", false).commit();
        // Offline, the click starts nothing and the flag stays false.
        connectivityChanged(false);
        click(activity, R.id.rate);
        assertNull(started(activity));
        assertFalse(prefs.getBoolean("isClickRateGame", false));
    }

    @Test
    public void ratePanelShowsOnlyByItsRulesAndItsButtonsGrantOrPostpone() {
        AppState.installedDaysAgo(2).edit().putBoolean("SHOW_RATE_GAME", true).commit();
        StartActivity activity = open();
        connectivityChanged(true);
        // Each step below leaves exactly one rule unmet, so each false names the rule that blocks
        // the panel.
        assertFalse("below every threshold", activity.showRateDialog());
        // MAX_LEVEL_HARD_MODE 4 passes the level threshold, which leaves the remote switch as the
        // only block.
        prefs.edit().putInt("MAX_LEVEL_HARD_MODE", 4).commit();
        prefs.edit().putBoolean("SHOW_RATE_GAME", false).commit();
        assertFalse("remote switch off", activity.showRateDialog());
        // A stored compensation time blocks the panel.
        prefs.edit().putBoolean("SHOW_RATE_GAME", true).putLong("timeReceivedCompensation", 1).commit();
        assertFalse("compensated this week", activity.showRateDialog());
        // With three laters, the last one a day ago is within the back-off, while two days ago is
        // past it.
        prefs.edit().remove("timeReceivedCompensation").putInt("CountClickLater1", 3)
                .putLong("lastTimeClickLater1", System.currentTimeMillis() - AppState.DAY).commit();
        assertFalse("within the back-off", activity.showRateDialog());
        prefs.edit().putLong("lastTimeClickLater1", System.currentTimeMillis() - 2 * AppState.DAY).commit();
        // isFirstDayPlay is static, so it is set back to false here and not left set for other
        // tests.
        StartActivity.isFirstDayPlay = true;
        assertFalse("first day", activity.showRateDialog());
        StartActivity.isFirstDayPlay = false;
        assertTrue(activity.showRateDialog());
        assertTrue(activity.findViewById(R.id.startViewRate).isShown());

        int helps = prefs.getInt("FREE_HELP", 0), lives = prefs.getInt("COUNT_LIVE", 0);
        // Yes opens the listing and grants 10 helps and 5 lives. Once the game is rated, the panel
        // no longer shows.
        click(activity, R.id.startViewRateYes);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), started(activity).getData());
        assertEquals(helps + 10, prefs.getInt("FREE_HELP", 0));
        assertEquals(lives + 5, prefs.getInt("COUNT_LIVE", 0));
        assertFalse("rated", activity.showRateDialog());

        // Clearing the rated flag and the later count makes the panel show again.
        prefs.edit().putBoolean("isClickRateGame", false).putInt("CountClickLater1", 0).commit();
        assertTrue(activity.showRateDialog());
        // No hides the panel and counts one later. The later time it stores is recent, so the
        // panel stays blocked.
        click(activity, R.id.startViewRateNo);
        assertFalse(activity.findViewById(R.id.startViewRate).isShown());
        assertEquals(1, prefs.getInt("CountClickLater1", 0));
        assertFalse("half a day after later", activity.showRateDialog());
        // Nine laters block the panel even with the last one at time 0, long past any back-off.
        prefs.edit().putInt("CountClickLater1", 9).putLong("lastTimeClickLater1", 0).commit();
        assertFalse("later more than 8 times", activity.showRateDialog());

        prefs.edit().putInt("CountClickLater1", 0).commit();
        // With every other rule met, being offline alone blocks the panel.
        connectivityChanged(false);
        assertFalse("offline", activity.showRateDialog());
    }

    @Test
    public void shareAndFeedbackOpenTheirChoosers() {
        StartActivity activity = open();
        // Share opens a chooser around an ACTION_SEND whose text ends with this package's store
        // id.
        click(activity, R.id.share);
        Intent share = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));

        // Feedback opens a chooser around an ACTION_SENDTO mail intent whose address is the
        // feedback address.
        click(activity, R.id.feedback);
        Intent mail = ((Intent) started(activity).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void giftGrantsHelpsOrALifeThroughARewardedAdAndHidesWhenRewardsAreOff() {
        AppState.installedDaysAgo(2);
        StartActivity activity = open();
        connectivityChanged(true);
        int helps = prefs.getInt("FREE_HELP", 0), lives = prefs.getInt("COUNT_LIVE", 0);
        // The gift icon opens its panel. Yes grants either exactly one life or 1 to 5 helps, each
        // with its own toast, and the test accepts either outcome.
        click(activity, R.id.imgGift);
        assertTrue(activity.findViewById(R.id.startViewGift).isShown());
        click(activity, R.id.startViewGiftYes);
        assertFalse(activity.findViewById(R.id.startViewGift).isShown());
        int moreHelps = prefs.getInt("FREE_HELP", 0) - helps, moreLives = prefs.getInt("COUNT_LIVE", 0) - lives;
        if (moreLives == 1) {
            assertEquals(0, moreHelps);
            assertEquals(activity.getString(R.string.game_view_ads_receive_resurrect, 1), ShadowToast.getTextOfLatestToast());
        } else {
            assertEquals(0, moreLives);
            assertTrue(moreHelps >= 1 && moreHelps <= 5);
            assertEquals(activity.getString(R.string.game_view_ads_receive_free_help, moreHelps), ShadowToast.getTextOfLatestToast());
        }

        // With the last part of infoEnableAds at 0, the gift icon is gone on the next screen.
        prefs.edit().putString("infoEnableAds", "1-1-0").commit();
        assertEquals(View.GONE, open().findViewById(R.id.imgGift).getVisibility());
    }

    @Test
    public void backClosesThePanelOffersTheRatePanelOnceThenLeaves() {
        AppState.installedDaysAgo(4).edit().putBoolean("SHOW_RATE_GAME", true).commit();
        StartActivity activity = open();
        connectivityChanged(true);
        // Back first closes an open panel without leaving the screen.
        activity.onClickSetting(null);
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.startViewSetting).isShown());
        assertFalse(activity.isFinishing());

        // With no panel open, back shows the rate panel instead of leaving.
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.startViewRate).isShown());
        activity.onBackPressed();
        assertTrue("the rate panel waits for an answer", activity.findViewById(R.id.startViewRate).isShown());
        // After No, the next back finishes the screen.
        click(activity, R.id.startViewRateNo);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void compensationIsGrantedOncePerInstallToVietnameseOldPlayersElseOnlyMarked() throws Exception {
        // Outside the Vietnamese locale, compensation is only marked as done, and helps stay at
        // the first-day 10.
        open();
        assertTrue(prefs.getBoolean("Compensation", false));
        assertEquals(10, prefs.getInt("FREE_HELP", 0));

        // Clears and refreshes the preferences, so the second part starts as a new install.
        prefs.edit().clear().commit();
        prefs = AppState.fresh();
        Locale locale = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so the finally block restores the locale for
        // other tests.
        Locale.setDefault(new Locale("vi", "VN"));
        try {
            PackageInfo old = new PackageInfo();
            old.packageName = "gamestudio.noi.thu.co.dien";
            // With the Vietnamese locale and this package installed, the open grants compensation.
            shadowOf(app.getPackageManager()).installPackage(old);
            StartActivity activity = open();
            assertTrue(StartActivity.isVN);
            // Helps are 10 + 100 = 110 and lives 4 + 25 = 29: the grant is added on top of the
            // first-day bonus.
            assertEquals(110, prefs.getInt("FREE_HELP", 0));
            assertEquals(29, prefs.getInt("COUNT_LIVE", 0));
            assertTrue(activity.findViewById(R.id.startViewCompensation).isShown());
            assertFalse(activity.findViewById(R.id.rate).isShown());
            click(activity, R.id.startViewCompensationOk);
            assertFalse(activity.findViewById(R.id.startViewCompensation).isShown());
            // Compensation also writes one save per mode at level 100, and ordering by mode
            // returns the mode names alphabetically.
            try (android.database.Cursor saves = new SaveDatabase(app).getReadableDatabase()
                    .rawQuery("select mode, level from save order by mode", null)) {
                String[] modes = {"EASY_MODE", "HARD_MODE", "MEDIUM_MODE", "VERY_EASY_MODE"};
                assertEquals(4, saves.getCount());
                for (String mode : modes) {
                    saves.moveToNext();
                    assertEquals(mode, saves.getString(0));
                    assertEquals(100, saves.getInt(1));
                }
            }
            // A second open leaves helps at 110, so the grant happens once per install.
            open();
            assertEquals(110, prefs.getInt("FREE_HELP", 0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void bannerTakesTheStartImagesPlaceAndCustomUnitsAndSwitchesApply() {
        // By default the banner takes the start image's place and uses the layout's adview.
        StartActivity activity = open();
        assertFalse(activity.findViewById(R.id.imgStart).isShown());
        assertTrue(activity.bannerView.isShown());
        assertEquals(R.id.adview, activity.bannerView.getId());

        // With opt_isAds on, the stored unit ids replace the built-in ones, and the banner is a
        // new view with a different id.
        prefs.edit().putBoolean("opt_isAds", true).putString("opt_banner", "banner-unit")
                .putString("opt_interstitial", "interstitial-unit").putString("opt_reward", "reward-unit").commit();
        StartActivity custom = open();
        assertEquals("interstitial-unit", custom.interstitialAdUnitId);
        assertEquals("reward-unit", custom.rewardAdUnitId);
        assertNotEquals(R.id.adview, custom.bannerView.getId());
        assertTrue(custom.bannerView.isShown());

        // With opt_isAds off and every part of infoEnableAds at 0, the built-in interstitial unit
        // is kept, the start image returns, and no interstitial or rewarded ad is created.
        prefs.edit().putBoolean("opt_isAds", false).putString("infoEnableAds", "0-0-0").commit();
        StartActivity none = open();
        assertEquals(activity.getString(R.string.ad_unit_interstitial_start), none.interstitialAdUnitId);
        assertTrue(none.findViewById(R.id.imgStart).isShown());
        assertNull(none.interstitialAd);
        assertNull(none.rewardedAd);
    }

    @Test
    public void connectivityBroadcastSetsTheFlagAndPreloadsTheAdsThatAreOn() {
        StartActivity activity = open();
        // Going online sets connected, and both ads are requested and loaded.
        connectivityChanged(true);
        assertTrue(activity.connected);
        assertTrue(activity.interstitialRequested);
        assertTrue(activity.rewardedRequested);
        assertTrue(activity.interstitialAd.isLoaded());
        assertTrue(activity.rewardedAd.isLoaded());

        // With the middle part at 0, a new screen requests nothing while offline and only the
        // rewarded ad once it goes online.
        prefs.edit().putString("infoEnableAds", "1-0-1").commit();
        StartActivity noInterstitial = open();
        connectivityChanged(false);
        assertFalse(noInterstitial.connected);
        assertFalse(noInterstitial.rewardedRequested);
        connectivityChanged(true);
        assertFalse(noInterstitial.interstitialRequested);
        assertTrue(noInterstitial.rewardedRequested);
    }

    @Test
    public void aStoredAdSwitchWithTooFewPartsStillOpensTheScreen() {
        // The stored text has only two parts; the screen still opens and takes the banner and
        // interstitial flags from them.
        prefs.edit().putString("infoEnableAds", "0-1").commit();
        StartActivity activity = open();
        assertTrue(((ViewGroup) activity.findViewById(R.id.layout_left)).getChildAt(0).isShown());
        assertFalse(RemoteFlags.bannerAdsEnabled);
        assertTrue(RemoteFlags.interstitialAdsEnabled);
    }
}
