package app.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The first constructor leaves score and rank at 0 and text at ""; the second leaves id at 0.
 */
public class GameModel {
    private int id;
    private int level;
    private int kind;
    private int score;
    private int rank;
    private String title = "";
    private String date = "";
    private String text = "";

    public GameModel(int id, int level, int kind, String title, String date) {
        this.id = id;
        this.level = level;
        this.kind = kind;
        this.title = title;
        this.date = date;
    }

    /**
     * The date is stamped at construction time, not taken from the caller.
     */
    public GameModel(int kind, String title, int level, String text, int score, int rank) {
        this.kind = kind;
        this.title = title;
        this.level = level;
        // Pattern is two-digit day, month and year, then 24-hour time. Locale.US keeps the digits
        // ASCII whatever the device locale.
        this.date = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US).format(new Date());
        this.text = text;
        this.score = score;
        this.rank = rank;

    }

    public String getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getKind() {
        return kind;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Single-space separated; a null title prints as "null".
     */
    public String summary() {
        return kind + " " + level + " " + title;
    }
}
