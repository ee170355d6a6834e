package app.config;

/**
 * One leaderboard row as shown: rank (or the header's label), score and level.
 */
public class LeaderboardEntry {
    /**
     * Holds the rank, or the header's label for the header row, in spite of the field's name.
     */
    private String name;
    private String score;
    private String level;

    public LeaderboardEntry(String name, String score, String level) {
        this.name = name;
        this.score = score;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getLevel() {
        return level;
    }
}
