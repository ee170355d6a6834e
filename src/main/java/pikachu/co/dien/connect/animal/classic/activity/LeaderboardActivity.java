/*
 * Shows a ranked score table for one difficulty mode, read from rows kept in LeaderboardStore.
 * onCreate builds the list and restores the last mode, highlighting its button before the first
 * loadEntries. Each difficulty click switches selectedMode and reloads, and onStop saves the mode.
 * loadEntries filters rows by mode, drops duplicate score and level pairs and sorts by score. It
 * also deletes stored rows beyond 25, so opening the screen can remove data.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.Button;

import com.caviarcore.onetclassic.R;

import app.config.LeaderboardEntry;
import app.game.support.CrashReporter;
import app.storage.LeaderboardStore;
import app.ui.list.LeaderboardAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class LeaderboardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * must be notified after each reload.
     */
    private List<LeaderboardEntry> entries = new ArrayList<>();
    private LeaderboardAdapter adapter;
    private Button veryEasyButton;
    private Button easyButton;
    private Button mediumButton;
    private Button hardButton;
    /**
     * One of the four mode strings that each stored row carries in its third field.
     */
    private String selectedMode;

    /**
     * Non-numeric scores such as "" or "1.5" are logged and give the default.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            CrashReporter.logException(e);
            return defaultValue;
        }
    }

    private void initButtons() {
        veryEasyButton = findViewById(R.id.btnVeryEasy);
        veryEasyButton.setOnClickListener(this);
        easyButton = findViewById(R.id.btnEasy);
        easyButton.setOnClickListener(this);
        mediumButton = findViewById(R.id.btnMedium);
        mediumButton.setOnClickListener(this);
        hardButton = findViewById(R.id.btnHard);
        hardButton.setOnClickListener(this);
    }

    public void selectDifficulty(Button button) {
        // Resets all four buttons before highlighting one, so only the chosen button shows
        // colorSelect.
        easyButton.setBackgroundResource(R.color.colorNormal);
        veryEasyButton.setBackgroundResource(R.color.colorNormal);
        hardButton.setBackgroundResource(R.color.colorNormal);
        mediumButton.setBackgroundResource(R.color.colorNormal);
        button.setBackgroundResource(R.color.colorSelect);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.btnEasy:
                selectedMode = "EASY_MODE";
                selectDifficulty(easyButton);
                loadEntries();
                break;
            case R.id.btnHard:
                selectedMode = "HARD_MODE";
                selectDifficulty(hardButton);
                loadEntries();
                break;
            case R.id.btnMedium:
                selectedMode = "MEDIUM_MODE";
                selectDifficulty(mediumButton);
                loadEntries();
                break;
            case R.id.btnVeryEasy:
                selectedMode = "VERY_EASY_MODE";
                selectDifficulty(veryEasyButton);
                loadEntries();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_view);
        initButtons();
        // Touching outside the activity's window finishes it.
        setFinishOnTouchOutside(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new LeaderboardAdapter(entries);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        selectedMode = LeaderboardStore.getInstance(this).getLastGameMode();

        switch (selectedMode) {
            case "HARD_MODE":
                hardButton.setBackgroundResource(R.color.colorSelect);
                break;
            case "MEDIUM_MODE":
                mediumButton.setBackgroundResource(R.color.colorSelect);
                break;
            case "EASY_MODE":
                easyButton.setBackgroundResource(R.color.colorSelect);
                break;
            case "VERY_EASY_MODE":
                veryEasyButton.setBackgroundResource(R.color.colorSelect);
                break;
            // An unknown stored mode falls back to HARD_MODE.
            default:
                selectedMode = "HARD_MODE";
                hardButton.setBackgroundResource(R.color.colorSelect);
                break;
        }

        loadEntries();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved in onStop so the next opening restores the last viewed mode.
        LeaderboardStore.getInstance(this).setLastGameMode(selectedMode);
    }

    public void loadEntries() {
        try {
            entries.clear();
            // Row 0 is a header built from string resources; it stays first and shifts every rank
            // by one.
            entries.add(new LeaderboardEntry(getResources().getString(R.string.stt),
                    getResources().getString(R.string.score),
                    getResources().getString(R.string.game_level)));
            List<ScoreEntry> scoreEntries = new ArrayList<>();
            int count = LeaderboardStore.getInstance(this).getRowCount();
            // With no stored rows, the list holds only the header.
            if (count < 1) return;
            for (int i = 1; i <= count; i++) {
                // Rows are stored under keys "ROW_1" to "ROW_<count>". Each value looks like
                // "1200|12|EASY_MODE", split into score, level and mode.
                String key = "ROW_" + i;
                String value = LeaderboardStore.getInstance(this).getValue(key);
                if (value.isEmpty()) continue;
                // A missing field makes nextToken throw, so a row like "1200|12" is logged and
                // skipped; extra fields are ignored.
                StringTokenizer tokenizer = new StringTokenizer(value, "|");
                try {
                    String score = tokenizer.nextToken();
                    String level = tokenizer.nextToken();
                    String mode = tokenizer.nextToken();
                    if (mode.equals(selectedMode)) {
                        scoreEntries.add(new ScoreEntry(score, level, key));
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
            if (scoreEntries.isEmpty()) {
                adapter.notifyDataSetChanged();
                return;
            }
            List<ScoreEntry> distinctEntries = new ArrayList<>();
            for (ScoreEntry e : scoreEntries) {
                // Entries with the same score and level count as one; the first seen is kept.
                if (!distinctEntries.contains(e)) {
                    distinctEntries.add(e);
                }
            }
            // Highest score first. Collections.sort is stable, so equal scores keep storage order;
            // for example, "900", "1200" and "x" sort as 1200, 900, x.
            Collections.sort(distinctEntries, new ScoreComparator());
            // Trims to 25 by also deleting the lowest entries from storage; duplicates dropped
            // earlier keep their rows. For example, 27 distinct entries lose their two lowest.
            while (distinctEntries.size() > 25) {
                LeaderboardStore.getInstance(this)
                        .removeKey(distinctEntries.get(distinctEntries.size() - 1).key);
                distinctEntries.remove(distinctEntries.size() - 1);
            }
            for (int index = 0; index < distinctEntries.size(); index++) {
                // The rank is the list size before adding, so with the header at index 0 the top
                // score gets "1".
                entries.add(new LeaderboardEntry(String.valueOf(entries.size()),
                        distinctEntries.get(index).score,
                        distinctEntries.get(index).level));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * An inner, non-static class because it uses the activity's parseIntOrDefault; unparsable
     * scores rank as 0.
     */
    class ScoreComparator implements Comparator<ScoreEntry> {

        @Override
        public int compare(ScoreEntry o1, ScoreEntry o2) {
            int s1 = parseIntOrDefault(o1.score, 0);
            int s2 = parseIntOrDefault(o2.score, 0);
            return Integer.compare(s2, s1);
        }
    }

    /**
     * equals compares score and level only and ignores key, so two rows with the same pair are
     * treated as one.
     */
    class ScoreEntry {
        String score;
        String level;
        /**
         * Storage key of the row, used to delete it when trimming.
         */
        String key;

        ScoreEntry(String score, String level, String key) {
            this.score = score;
            this.level = level;
            this.key = key;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ScoreEntry)) return false;
            ScoreEntry entry = (ScoreEntry) obj;
            return score.equals(entry.score) && level.equals(entry.level);
        }
    }
}
