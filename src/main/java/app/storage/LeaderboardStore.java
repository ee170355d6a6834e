/*
 * Keeps a leaderboard in its own private SharedPreferences file as a list of rows keyed ROW_1,
 * ROW_2 and so on, with MAX_ROW holding the highest row number used. addRecord bumps that counter
 * first and then writes the row as "top|level|mode", so readers can scan 1 through getRowCount
 * with getValue. removeKey deletes a row without lowering the counter, so a removed row reads back
 * as an empty string.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class LeaderboardStore {
    private static LeaderboardStore instance;
    private final SharedPreferences prefs;

    private LeaderboardStore(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences("leaderboard", Context.MODE_PRIVATE);
    }

    public static LeaderboardStore getInstance(Context ctx) {
        if (instance == null || instance.isUninitialized()) {
            instance = new LeaderboardStore(ctx);
        }
        return instance;
    }

    private int incrementRowCount() {
        int max = getRowCount();
        prefs.edit().putInt("MAX_ROW", max + 1).apply();
        return max + 1;
    }

    public String getLastGameMode() {
        return prefs.getString("LAST_GAME_MODE_SELECT", "HARD_MODE");
    }

    public void addRecord(int top, int level, String mode) {
        // A non-positive top returns before the counter moves, so it leaves no empty row.
        if (top <= 0) return;
        int row = incrementRowCount();
        prefs.edit().putString("ROW_" + row, top + "|" + level + "|" + mode).apply();
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }

    public int getRowCount() {
        return prefs.getInt("MAX_ROW", 0);
    }

    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    public void setLastGameMode(String mode) {
        prefs.edit().putString("LAST_GAME_MODE_SELECT", mode).apply();
    }

    public boolean isUninitialized() {
        return (prefs == null);
    }
}
