/*
 * Covers the Continue and Rank screens reached from the start screen's left-hand buttons. Saves
 * are written straight into SaveDatabase and GamePreferences, and scores into LeaderboardStore,
 * before the screen opens. follow() clicks a button on the start screen built in setUp, checks
 * which activity it started and builds that activity from the same intent, so each screen gets
 * exactly what the start screen sent. On the save list, choose() clicks a row and answers its
 * dialog. The tests then check rows(), the database row count, and what a resumed GameActivity
 * shows and writes when it stops. setUp drops every AsyncTask and gives each test fresh
 * preferences.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caviarcore.onetclassic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.config.GameModel;
import app.storage.GamePreferences;
import app.storage.LeaderboardStore;
import app.storage.SaveDatabase;

/** Continue (the saved games) and Rank (the leaderboard), opened from the start screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class SavedGamesAndLeaderboardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private SaveDatabase database;
    private StartActivity start;

    /** A board of six rows: each value on four tiles in turn inside an empty border. */
    private static String matrix(int columns) {
        StringBuilder matrix = new StringBuilder();
        // Builds the board text one cell at a time. For columns = 8, rows 1 to 6 hold 48 tiles: i
        // = 1, j = 1 gives 0 / 4 + 1 = 1, and j = 5 gives 4 / 4 + 1 = 2, so values run from 1 to
        // 12. Row 0, row 7, column 0 and column columns + 1 are zero.
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < columns + 2; j++)
                matrix.append(i == 0 || j == 0 || i == 7 || j > columns ? 0 : ((i - 1) * columns + j - 1) / 4 + 1).append(' ');
        // trim() drops the space after the last cell, so the text equals what the resume test
        // reads back from the game board.
        return matrix.toString().trim();
    }

    private static String matrix() {
        // The eight-column board used by most saves; matrix(10) gives a wider one.
        return matrix(8);
    }

    @Before
    public void setUp() {
        prefs = AppState.fresh();
        // Tasks handed to AsyncTask are dropped without running, so no background work changes the
        // state checked below.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Rows inserted through this database appear in the save list, as the tests below show.
        database = new SaveDatabase(app);
        // The start screen stays open for the whole test, and follow() clicks its buttons.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Clicks child `button` of layout_left (1 is Continue, 2 is Rank) and fails if the screen
     * started anything other than `type`. It then builds that activity with the same intent and
     * idles the main looper, so work posted during its setup has run.
     */
    private <T extends android.app.Activity> ActivityController<T> follow(Class<T> type, int button) {
        ((ViewGroup) start.findViewById(R.id.layout_left)).getChildAt(button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Reads the text of the views `ids` in the child at `position`. RecyclerView children are the
     * rows currently laid out, so this works only for rows on screen.
     */
    private static String[] row(RecyclerView list, int position, int... ids) {
        View row = list.getChildAt(position);
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        return texts;
    }

    /**
     * Clicks a row's inner R.id.row view, then the given button of the dialog that opens. In these
     * tests the positive button continues and the neutral button deletes.
     */
    private static void choose(SaveActivity saves, int position, int button) {
        ((RecyclerView) saves.findViewById(R.id.recyclerView)).getChildAt(position).findViewById(R.id.row).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows() {
        try (Cursor cursor = database.getAllSaves()) {
            return cursor.getCount();
        }
    }

    @Test
    public void continueListsAHeaderTheStoredSavesThenEachModesOwnUnlistedSave() {
        // One stored EASY_MODE row plus each mode's own state. The expected count of 3 is the
        // header, the stored row and the VERY_EASY_MODE state, so the EASY_MODE state (score 150)
        // is not listed next to the stored EASY_MODE row.
        database.insertSave(140, "EASY_MODE", 3, matrix(), 4, 900);
        GamePreferences.getInstance(app).saveGameState(new GameModel(150, "EASY_MODE", 3, matrix(), 5, 800));
        GamePreferences.getInstance(app).saveGameState(new GameModel(60, "VERY_EASY_MODE", 2, matrix(), 6, 700));
        SaveActivity saves = follow(SaveActivity.class, 1).get();
        RecyclerView list = saves.findViewById(R.id.recyclerView);
        int[] ids = {R.id.level, R.id.score, R.id.mode};
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("[Level, Score, Mode]", java.util.Arrays.toString(row(list, 0, ids)));
        assertEquals("[3, 140, Easy]", java.util.Arrays.toString(row(list, 1, ids)));
        assertEquals("[2, 60, Very easy]", java.util.Arrays.toString(row(list, 2, ids)));
        // The date column shows three two-digit fields joined by dashes, then hours and minutes.
        assertTrue(row(list, 1, R.id.datetime)[0].matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void continuingASaveResumesItAndAModesOwnSaveGetsANewRow() {
        // The stored row is VERY_EASY_MODE at score 140, and EASY_MODE's own state uses a
        // ten-column board.
        long id = database.insertSave(140, "VERY_EASY_MODE", 3, matrix(), 4, 900);
        GamePreferences.getInstance(app).saveGameState(new GameModel(60, "EASY_MODE", 2, matrix(10), 6, 700));
        SaveActivity saves = follow(SaveActivity.class, 1).get();
        // Row 1 is the stored save. Continuing it closes the list and starts GameActivity, which
        // is built here from that intent.
        choose(saves, 1, DialogInterface.BUTTON_POSITIVE);
        assertTrue(saves.isFinishing());
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                shadowOf(saves).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GameActivity game = controller.get();
        assertEquals("140", ((TextView) game.findViewById(R.id.textScore)).getText().toString());
        assertEquals(game.getString(R.string.game_current_level, 3), ((TextView) game.findViewById(R.id.textLevel)).getText());
        // The resumed board, score, level, progress and mode come from the stored row, and its
        // mode becomes the current GAME_MODE.
        assertEquals("4|10", ((TextView) game.findViewById(R.id.textHelp)).getText().toString());
        assertEquals(900, ((ProgressBar) game.findViewById(R.id.progressBar)).getProgress());
        assertEquals(matrix(), game.board.getMatrixBoard());
        assertEquals("VERY_EASY_MODE", prefs.getString("GAME_MODE", null));
        // Stopping the game writes the save back. The count of 1 shows that the same row was
        // updated and no new row was added.
        controller.pause().stop();
        assertEquals("the same row is updated", 1, rows());
        // updateSave refuses a lower score: 120 < 140 returns false and leaves 140 in the row.
        assertFalse("a lower score keeps the stored row", database.updateSave(120, 3, matrix(), 4, 900, id));
        assertEquals(140, database.getSaveBundle((int) id).getInt("score"));

        saves = follow(SaveActivity.class, 1).get();
        // Row 2 is EASY_MODE's own state. Continuing it and stopping the game adds a second
        // database row.
        choose(saves, 2, DialogInterface.BUTTON_POSITIVE);
        controller = Robolectric.buildActivity(GameActivity.class, shadowOf(saves).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", ((TextView) controller.get().findViewById(R.id.textScore)).getText().toString());
        controller.pause().stop();
        assertEquals(2, rows());
    }

    @Test
    public void deletingASaveRemovesItsRowWithAMessage() {
        // Before the delete, the list shows the header, 140, 300 and the VERY_EASY_MODE state:
        // four items.
        database.insertSave(140, "EASY_MODE", 3, matrix(), 4, 900);
        database.insertSave(300, "HARD_MODE", 5, matrix(), 4, 900);
        GamePreferences.getInstance(app).saveGameState(new GameModel(60, "VERY_EASY_MODE", 2, matrix(), 6, 700));
        SaveActivity saves = follow(SaveActivity.class, 1).get();
        ((RecyclerView) saves.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals("the header is no save", null, ShadowAlertDialog.getLatestDialog());
        // Deleting row 1 removes the 140 save. Three items remain, the 300 save moves up to row 1,
        // one database row is left, and a toast confirms the delete.
        choose(saves, 1, DialogInterface.BUTTON_NEUTRAL);
        RecyclerView list = saves.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("300", row(list, 1, R.id.score)[0]);
        assertEquals(1, rows());
        assertEquals(saves.getString(R.string.save_delete_success), ShadowToast.getTextOfLatestToast());
        // The toast is cleared, so the next check sees only what the second delete shows.
        ShadowToast.reset();
        // Deleting row 2, the VERY_EASY_MODE state, changes neither the list nor the toast.
        choose(saves, 2, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("a mode's own save is not in the database", 3, list.getAdapter().getItemCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderboardShowsTheTopTwentyFiveDistinctRowsOfAModeAndRemembersTheMode() {
        LeaderboardStore store = LeaderboardStore.getInstance(app);
        // Thirty HARD_MODE records scoring 10 to 300 at levels 1 to 30, then a repeat of 300 at
        // level 30 that the distinct rows fold into one.
        for (int score = 10; score <= 300; score += 10) store.addRecord(score, score / 10, "HARD_MODE");
        store.addRecord(300, 30, "HARD_MODE");
        store.addRecord(55, 2, "EASY_MODE");
        store.addRecord(0, 1, "EASY_MODE");
        prefs = app.getSharedPreferences("leaderboard", 0);
        // A raw row with no mode part, numbered 99 with MAX_ROW raised to match, is added to the
        // leaderboard preferences; the HARD_MODE list below still has exactly 25 rows.
        prefs.edit().putString("ROW_99", "70|3").putInt("MAX_ROW", 99).commit();

        // The list holds a header plus the top 25 distinct HARD_MODE rows, 300 down to 60. Opening
        // it prunes the store, so ROW_5 (the fifth record, score 50) is gone and ROW_6 keeps score
        // 60 in the form score|level|mode.
        ActivityController<LeaderboardActivity> controller = follow(LeaderboardActivity.class, 2);
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        int[] ids = {R.id.id, R.id.score, R.id.level};
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals("[No., Score, Level]", java.util.Arrays.toString(row(list, 0, ids)));
        assertEquals("[1, 300, 30]", java.util.Arrays.toString(row(list, 1, ids)));
        assertEquals("[2, 290, 29]", java.util.Arrays.toString(row(list, 2, ids)));
        assertEquals("rows past 25 are removed", "", prefs.getString("ROW_5", ""));
        assertEquals("60|6|HARD_MODE", prefs.getString("ROW_6", ""));

        // EASY_MODE has two records (55 and 0). Stopping the screen stores the selected mode.
        controller.get().findViewById(R.id.btnEasy).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        controller.pause().stop();
        assertEquals("EASY_MODE", prefs.getString("LAST_GAME_MODE_SELECT", null));

        // Rank from a GameActivity opens the leaderboard on the stored EASY_MODE selection, shown
        // by the highlighted button colour and the two rows.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.onClickLeaderboard(null);
        LeaderboardActivity again = Robolectric.buildActivity(LeaderboardActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(app.getColor(R.color.colorSelect), ((ColorDrawable) again.findViewById(R.id.btnEasy).getBackground()).getColor());
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(again.isFinishing());
    }
}
