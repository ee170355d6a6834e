/*
 * Plays GameActivity under Robolectric through its buttons, tiles and dialogs, and checks scores,
 * hints, levels, the timer, saves and stored settings. Each test starts from AppState.fresh. The
 * async executor is replaced by a list, so every countdown task the game submits is held, and
 * timerRunsOut runs the newest one to end the time on demand. play stores a mode, builds the
 * activity, delivers the connectivity broadcast and drains the main looper. hinted and
 * matchHintedPair find and join the pair that the help button marks.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caviarcore.onetclassic.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.board.ConnectionLineView;
import app.storage.SaveDatabase;

/** The game screen's jobs, played through its buttons and tiles; the countdown runs on demand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class GameScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds AsyncTask work in the order the game submitted it; nothing here runs unless a test
     * calls it.
     */
    private final List<Runnable> countdowns = new ArrayList<>();
    private SharedPreferences prefs;
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void setUp() {
        // Resetting first keeps one test's static stores and flags from leaking into the next
        // test.
        prefs = AppState.fresh();
        ShadowPausedAsyncTask.overrideExecutor(countdowns::add);
    }

    private GameActivity play(String mode) {
        // The activity takes its mode from this stored value, so it is written before setup.
        prefs.edit().putString("GAME_MODE", mode).commit();
        controller = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)).setup();
        game = controller.get();
        // Sends the connectivity broadcast as the system would, and idle(0) then runs whatever it
        // and setup posted.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        return game;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs each task due by
        // then; 0 runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        game.findViewById(id).performClick();
        // Idling after the click runs any work the click posted before the test asserts.
        idle(0);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The two tiles that the hint makes blink. */
    private List<ImageView> hinted() {
        List<ImageView> tiles = new ArrayList<>();
        for (ImageView[] row : game.board.getImg())
            for (ImageView tile : row)
                if (tile != null && tile.getAnimation() != null && tile.getVisibility() == View.VISIBLE) tiles.add(tile);
        return tiles;
    }

    /** Asks for a hint and matches the pair it shows. */
    private void matchHintedPair() {
        click(R.id.imgHelp);
        List<ImageView> pair = hinted();
        pair.get(0).performClick();
        pair.get(1).performClick();
        // 300 ms is long enough for the connection line to be removed and both tiles hidden, as
        // the pair test checks.
        idle(300);
    }

    private void timerRunsOut() {
        // Runs the newest held task, which stands for the timer reaching zero; it fails if no task
        // has been queued yet.
        countdowns.get(countdowns.size() - 1).run();
        idle(0);
    }

    private static HashMap<String, Integer> valueCounts(String matrix) {
        HashMap<String, Integer> counts = new HashMap<>();
        // The matrix is a space-separated list of cell values, where zeros are empty cells and are
        // not counted.
        for (String value : matrix.split(" ")) if (!value.equals("0")) counts.merge(value, 1, Integer::sum);
        return counts;
    }

    private int tileCount() {
        return valueCounts(game.board.getMatrixBoard()).values().stream().mapToInt(Integer::intValue).sum();
    }

    @Test
    public void playBuildsTheStoredModesBoardWithEachValueOnFourTiles() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] modes = {"VERY_EASY_MODE", "EASY_MODE", "MEDIUM_MODE", "HARD_MODE"};
        // Rows by columns for each mode, e.g. very easy is 6 by 8 = 48 tiles, so 12 distinct
        // values of four tiles each.
        int[][] sizes = {{6, 8}, {6, 10}, {8, 14}, {9, 16}};
        for (int i = 0; i < modes.length; i++) {
            prefs.edit().putString("GAME_MODE", modes[i]).commit();
            // The play button starts the game intent, which is then built into the activity under
            // test.
            start.onClickPlay(null);
            Intent intent = shadowOf(start).getNextStartedActivity();
            game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            idle(0);
            assertEquals(sizes[i][0], game.board.getRowCount());
            assertEquals(sizes[i][1], game.board.getColumnCount());
            HashMap<String, Integer> counts = valueCounts(game.board.getMatrixBoard());
            assertEquals(sizes[i][0] * sizes[i][1] / 4, counts.size());
            for (int count : counts.values()) assertEquals(4, count);
            click(R.id.imgHelp);
            // Two blinking tiles prove that the freshly dealt board has at least one move.
            assertEquals("a move exists", 2, hinted().size());
        }
    }

    @Test
    public void anUnknownModeBecomesHardAndIsStored() {
        play("NO_SUCH_MODE");
        assertEquals("HARD_MODE", prefs.getString("GAME_MODE", null));
        assertEquals(16, game.board.getColumnCount());
    }

    @Test
    public void aJoinedPairVanishesForTwentyPointsAndOtherTapsOnlyClearTheSelection() {
        play("VERY_EASY_MODE");
        click(R.id.imgHelp);
        List<ImageView> pair = hinted();
        ImageView other = null;
        for (ImageView[] row : game.board.getImg())
            for (ImageView tile : row)
                if (tile != null && other == null && !pair.contains(tile)) other = tile;

        pair.get(0).performClick();
        pair.get(0).performClick();
        pair.get(0).performClick();
        other.performClick();
        // Repeated taps on one tile and a tap on a non-matching tile score nothing.
        assertEquals("0", text(R.id.textScore));

        pair.get(0).performClick();
        pair.get(1).performClick();
        assertEquals("20", text(R.id.textScore));
        ViewGroup root = game.findViewById(R.id.root);
        // While it shows, the line joining the pair is the root's last child.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ConnectionLineView);
        idle(300);
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof ConnectionLineView);
        assertEquals(View.INVISIBLE, pair.get(0).getVisibility());
        assertEquals(View.INVISIBLE, pair.get(1).getVisibility());
        // 48 tiles minus the matched 2 leave 46, which is 23 pairs.
        assertEquals(23, tileCount() / 2);
    }

    @Test
    public void hintsSpendHelpsThenFreeHintsThenShowAMessage() {
        // One free hint and three lives are stored before the game starts.
        prefs.edit().putInt("FREE_HELP", 1).putInt("COUNT_LIVE", 3).commit();
        play("EASY_MODE");
        // The help text reads helps|free hints, starting at 5 helps.
        assertEquals("5|1", text(R.id.textHelp));
        for (int i = 0; i < 5; i++) click(R.id.imgHelp);
        assertEquals("0|1", text(R.id.textHelp));
        click(R.id.imgHelp);
        // Helps are spent first, then the free hint, and that last hint still marks a pair.
        assertEquals("0|0", text(R.id.textHelp));
        assertEquals(2, hinted().size());
        assertNull(game.findViewById(R.id.imgGift).getAnimation());
        // No idle follows, so the toast and the gift animation come from the click itself.
        game.findViewById(R.id.imgHelp).performClick();
        assertEquals(game.getString(R.string.game_help_equal_zero), ShadowToast.getTextOfLatestToast());
        assertTrue(game.findViewById(R.id.imgGift).getAnimation() != null);

        game.findViewById(R.id.imgHelp).performLongClick();
        // A long press reports the stored lives, here 3.
        assertEquals(game.getString(R.string.reward_resurrect, 3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheBoardStartsTheNextLevelCelebratesAndAutosaves() {
        // 100 free hints cover all 24 pairs once the 5 helps run out.
        prefs.edit().putInt("FREE_HELP", 100).commit();
        play("VERY_EASY_MODE");
        Object firstBoard = game.board;
        // 24 pairs clear all 48 tiles of a very easy board.
        for (int pair = 0; pair < 24; pair++) matchHintedPair();

        assertEquals(game.getString(R.string.game_current_level, 2), text(R.id.textLevel));
        assertNotSame(firstBoard, game.board);
        ProgressBar timer = game.findViewById(R.id.progressBar);
        // The new level's timer starts full at 1480.
        assertEquals(1480, timer.getMax());
        assertEquals(1480, timer.getProgress());
        assertEquals(48, tileCount());
        assertEquals("Congratulations, your level : 2", ShadowToast.getTextOfLatestToast());
        assertFalse(((KonfettiView) game.findViewById(R.id.viewKonfetti)).getActiveSystems().isEmpty());
        assertEquals(2, prefs.getInt("MAX_LEVEL_VERY_EASY_MODE", 0));
        assertTrue(prefs.getString("__VERY_EASY_MODE", "").contains("\"level\":2"));
        try (android.database.Cursor saves = new SaveDatabase(app).getAllSaves()) {
            assertTrue(saves.moveToFirst());
            // Column 1 holds the score, 24 pairs times 20 = 480, and column 3 holds the level, 2.
            assertEquals(480, saves.getInt(1));
            assertEquals(2, saves.getInt(3));
        }
    }

    @Test
    public void whenTheTimerRunsOutTheGameOverPanelOffersResurrectReplayAndGift() {
        play("VERY_EASY_MODE");
        timerRunsOut();
        assertTrue(shown(R.id.game_over));
        // No lives are stored yet, so the offer shows 0 and resurrecting fails.
        assertEquals(game.getString(R.string.reward_resurrect, 0), text(R.id.game_over_amount_resurect));
        assertTrue(shown(R.id.game_over_layout_gift));
        click(R.id.game_over_btn_resurrect);
        assertEquals(game.getString(R.string.game_over_resurrect_fail), ShadowToast.getTextOfLatestToast());

        // The gift adds one life, which is stored at once in COUNT_LIVE.
        click(R.id.game_over_gift);
        assertEquals(1, prefs.getInt("COUNT_LIVE", 0));
        assertEquals(game.getString(R.string.reward_resurrect, 1), text(R.id.game_over_amount_resurect));
        click(R.id.game_over_btn_resurrect);
        assertFalse(shown(R.id.game_over));
        assertEquals(0, prefs.getInt("COUNT_LIVE", 0));
        // Resurrecting spends the life and refills the timer to 450.
        assertEquals(450, ((ProgressBar) game.findViewById(R.id.progressBar)).getProgress());

        matchHintedPair();
        matchHintedPair();
        timerRunsOut();
        // Two matched pairs give 40 points; replay then resets the score to 0 and deals a full
        // board of 48 tiles.
        assertEquals("40", text(R.id.textScore));
        click(R.id.game_over_btn_replay);
        assertFalse(shown(R.id.game_over));
        assertEquals("0", text(R.id.textScore));
        assertEquals(48, tileCount());
    }

    @Test
    public void pauseHidesTheBoardAndStopsTheTimerAndResumeGoesOnFromTheTimeLeft() {
        play("VERY_EASY_MODE");
        ProgressBar timer = game.findViewById(R.id.progressBar);
        // An unusual value makes it plain whether resume keeps the time left or refills it.
        timer.setProgress(1234);
        click(R.id.imgPause);
        assertEquals(View.GONE, game.board.getVisibility());
        assertFalse(shown(R.id.imgBackground));
        assertTrue(shown(R.id.textPause));
        assertTrue(game.bannerView.getVisibility() == View.VISIBLE);
        // A countdown task run while paused must not open the game over panel.
        timerRunsOut();
        assertFalse("a stopped timer ends silently", shown(R.id.game_over));

        click(R.id.imgPause);
        assertEquals(View.VISIBLE, game.board.getVisibility());
        assertEquals(1234, timer.getProgress());
        // After resume, running the newest held task does end the game.
        timerRunsOut();
        assertTrue(shown(R.id.game_over));

        GameActivity left = play("VERY_EASY_MODE");
        // Pausing the activity itself acts like the pause button: the button is selected and the
        // board is hidden.
        controller.pause();
        assertTrue(left.findViewById(R.id.imgPause).isSelected());
        assertEquals(View.GONE, left.board.getVisibility());
    }

    @Test
    public void soundAndMusicTogglesAreStoredWhenTheScreenStops() {
        prefs.edit().putBoolean("isSet_isVN", true).putBoolean("isVN", true).commit();
        StartActivity.isVN = true;
        play("VERY_EASY_MODE");
        click(R.id.imgSound);
        click(R.id.imgEffect);
        // A selected toggle means sound or effects are off, as isSoundEnabled confirms.
        assertTrue(game.findViewById(R.id.imgSound).isSelected());
        assertTrue(game.findViewById(R.id.imgEffect).isSelected());
        assertFalse(game.isSoundEnabled());
        // Stopping the activity writes both toggles to preferences.
        controller.pause().stop();
        assertFalse(prefs.getBoolean("SOUND", true));
        assertFalse(prefs.getBoolean("EFFECT", true));

        play("VERY_EASY_MODE");
        // The next game reads the stored off state back, and turning sound on again is stored as
        // true.
        assertTrue(game.findViewById(R.id.imgSound).isSelected());
        click(R.id.imgSound);
        controller.pause().stop();
        assertTrue(prefs.getBoolean("SOUND", false));
    }

    @Test
    public void replayRestartsTheLevelAndExitRecordsSavesAndCloses() {
        play("VERY_EASY_MODE");
        matchHintedPair();
        click(R.id.imgPause);
        // Pause and resume come first, so that replay is asked from a running game.
        click(R.id.imgPause);
        game.onClickReplay(null);
        assertEquals(game.getString(R.string.game_replay_title), text(R.id.game_view_yes_no_title));
        click(R.id.game_view_yes_no_yes);
        assertEquals("0", text(R.id.textScore));
        assertEquals(game.getString(R.string.game_current_level, 1), text(R.id.textLevel));

        matchHintedPair();
        game.onBackPressed();
        assertTrue(shown(R.id.game_view_yes_no));
        // The second back press closes the confirmation instead of leaving the game.
        game.onBackPressed();
        assertFalse("back closes the dialog", shown(R.id.game_view_yes_no));
        game.onClickExit(null);
        click(R.id.game_view_yes_no_yes);
        assertTrue(game.isFinishing());
        // The leaderboard row stores score|level|mode, here 20 points at level 1 in very easy
        // mode.
        assertEquals("20|1|VERY_EASY_MODE", app.getSharedPreferences("leaderboard", 0).getString("ROW_2", ""));
        try (android.database.Cursor saves = new SaveDatabase(app).getAllSaves()) {
            // Exiting leaves exactly one save in the database.
            assertEquals(1, saves.getCount());
        }
    }

    @Test
    public void theGiftDialogGrantsHelpsOrALifeThroughARewardedAd() {
        play("VERY_EASY_MODE");
        game.onClickGift(null);
        assertEquals(game.getString(R.string.game_view_ads_ok), text(R.id.game_view_yes_no_yes));
        click(R.id.game_view_yes_no_yes);
        String helps = text(R.id.textHelp);
        // The reward is either one life, which leaves helps at 5|0, or 1 to 5 free hints announced
        // by a toast.
        if (prefs.getInt("COUNT_LIVE", 0) == 1) {
            assertEquals("5|0", helps);
        } else {
            // substring(2) skips the one-digit help count and its bar, e.g. 5|3 gives 3.
            int more = Integer.parseInt(helps.substring(2));
            assertTrue(more >= 1 && more <= 5);
            assertEquals(game.getString(R.string.game_view_ads_receive_free_help, more), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backgroundsComeFromTheRuleStringWhenTheStoredRulesAllow() {
        // The stored rules allow backgrounds: the locale answer, the show flag, a cut-off time in
        // seconds still a minute ahead, and an install three days old.
        prefs.edit().putBoolean("isSet_isVN", true).putBoolean("isVN", true).putBoolean("isShowBackground", true)
                .putLong("showBackgroundBeforeTime", System.currentTimeMillis() / 1000 + 60)
                .putLong("FIRST_TIME_OPEN_GAME", System.currentTimeMillis() - 3 * AppState.DAY).commit();
        StartActivity.isVN = true;
        play("VERY_EASY_MODE");
        assertTrue("no mode reached its level yet", game.backgroundUrls.isEmpty());

        // Easy mode at level 8 and a rule string ending in bg/-3-5 give three image URLs, numbered
        // 3 to 5.
        prefs.edit().putInt("MAX_LEVEL_EASY_MODE", 8).putString("ruleShowBackground", "4-6-8-10-200000-bg/-3-5").commit();
        play("VERY_EASY_MODE");
        assertEquals(3, game.backgroundUrls.size());
        // With no settings server stored, the first two URLs come from different hosts.
        assertEquals("https://tileart.example/bg/3.jpg", game.backgroundUrls.get(0));
        assertEquals("https://tilematch.example/bg/4.jpg", game.backgroundUrls.get(1));

        // A stored settings server puts every image on that server under the same bg/ path.
        prefs.edit().putString("settingsServer", "http://localhost:8000/").commit();
        assertEquals(java.util.Arrays.asList("http://localhost:8000/bg/3.jpg", "http://localhost:8000/bg/4.jpg",
                "http://localhost:8000/bg/5.jpg"), play("VERY_EASY_MODE").backgroundUrls);

        prefs.edit().putString("ruleShowBackground", "4-6-8").commit();
        assertTrue("a rule string with too few parts", play("VERY_EASY_MODE").backgroundUrls.isEmpty());
    }
}
