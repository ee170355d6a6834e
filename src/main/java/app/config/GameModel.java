package app.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One saved game: its score, mode, level, board matrix, helps left and time left. The first
 * constructor, for a saved-games row, leaves help and time at 0 and matrix at ""; the second
 * leaves id at 0.
 */
public class GameModel {
    private int id;
    private int level;
    private int score;
    private int help;
    private int time;
    private String mode = "";
    private String date = "";
    private String matrix = "";

    public GameModel(int id, int level, int score, String mode, String date) {
        this.id = id;
        this.level = level;
        this.score = score;
        this.mode = mode;
        this.date = date;
    }

    /**
     * The date is stamped at construction time, not taken from the caller.
     */
    public GameModel(int score, String mode, int level, String matrix, int help, int time) {
        this.score = score;
        this.mode = mode;
        this.level = level;
        // Pattern is two-digit day, month and year, then 24-hour time. Locale.US keeps the digits
        // ASCII whatever the device locale.
        this.date = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US).format(new Date());
        this.matrix = matrix;
        this.help = help;
        this.time = time;

    }

    public String getDateTime() {
        return date;
    }

    public int getHelp() {
        return help;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getMatrix() {
        return matrix;
    }

    public String getMode() {
        return mode;
    }

    public int getScore() {
        return score;
    }

    public int getTime() {
        return time;
    }

    /**
     * The mode: GamePreferences stores one game per mode under "__" + key.
     */
    public String getKey() {
        return mode;
    }

    /**
     * Single-space separated; a null mode prints as "null".
     */
    public String getSummary() {
        return score + " " + level + " " + mode;
    }
}
