/*
 * Wraps one private SharedPreferences file named "prefs" as a lazily built, process-wide
 * singleton, with typed getters and setters over fixed keys plus a few generic key-based ones.
 * Every write goes through edit().apply(), which updates the in-memory values at once and saves to
 * disk in the background. Several methods read and then write in two steps: counters (lives, free
 * help, later clicks, exit count), keep-the-maximum records, once-per-day date checks, and the
 * first-open time and seed, which are created when first read. Game states are stored as Gson JSON
 * under their key prefixed with two underscores, and saveGameState reads the stored one through
 * loadGameState before it decides whether to overwrite it.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import app.game.support.GameUtils;
import app.config.GameModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GamePreferences {

    /**
     * Shared instance; getInstance replaces it only when it is null or its prefs field is null.
     */
    private static GamePreferences instance;
    /**
     * Gson instance reused for game-state JSON, both writing and reading.
     */
    private Gson serializer = new Gson();

    private final SharedPreferences prefs;
    private String logTag = "ntmod";
    /**
     * Called before each serializer use, so a null field is rebuilt instead of reaching toJson or
     * fromJson.
     */
    private void ensureSerializer() {
        if (serializer == null) serializer = new Gson();
    }

    private GamePreferences(Context context) {
        // The application context keeps the singleton from holding the caller's Context, and
        // MODE_PRIVATE limits the file to this app.
        this.prefs = context.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * The first call needs a usable Context; later calls ignore the argument unless the instance
     * has to be rebuilt.
     */
    public static GamePreferences getInstance(Context context) {
        if (instance == null || instance.isPrefsMissing()) {
            instance = new GamePreferences(context);
        }
        return instance;
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setAdsEnabled(boolean value) {
        prefs.edit().putBoolean("opt_isAds", value).apply();
    }

    public void setClickRateGame(boolean value) {
        prefs.edit().putBoolean("isClickRateGame", value).apply();
    }

    public void setRequestBackground(boolean value) {
        prefs.edit().putBoolean("isRequestBackground", value).apply();
    }

    public void setAdsWhenPause(boolean value) {
        prefs.edit().putBoolean("SHOW_ADS_WHEN_PAUSE_GAME", value).apply();
    }

    public void setShowBackground(boolean value) {
        prefs.edit().putBoolean("isShowBackground", value).apply();
    }

    public void setRateGameShown(boolean value) {
        prefs.edit().putBoolean("SHOW_RATE_GAME", value).apply();
    }

    public void setSound(boolean value) {
        prefs.edit().putBoolean("SOUND", value).apply();
    }

    public void setEffect(boolean value) {
        prefs.edit().putBoolean("EFFECT", value).apply();
    }

    public void setUseSeed(boolean value) {
        prefs.edit().putBoolean("USE_MY_SEED", value).apply();
    }

    public void setSelectedImage(String value) {
        prefs.edit().putString("selected_image", value).apply();
    }

    public void setGameMode(String mode) {
        prefs.edit().putString("GAME_MODE", mode).apply();
    }

    public void setVersion(int value) {
        prefs.edit().putInt("versionSettings", value).apply();
    }

    public void setFreeHelp(int value) {
        prefs.edit().putInt("FREE_HELP", value).apply();
    }

    /**
     * Takes no parameter and always writes true; isCompensated reads the flag back with a default
     * of false.
     */
    public void setCompensated() {
        prefs.edit().putBoolean("Compensation", true).apply();
    }

    public void setLastAdShowTime(long value) {
        prefs.edit().putLong("LAST_TIME_SHOW_ADS", value).apply();
    }

    public void setBackgroundShowTime(long value) {
        prefs.edit().putLong("showBackgroundBeforeTime", value).apply();
    }

    public void setLastLoadJsonTime(long value) {
        prefs.edit().putLong("lastTimeLoadJson", value).apply();
    }

    public void setLoadJsonDelay(int value) {
        prefs.edit().putInt("timeDelayLoadJson", value).apply();
    }

    public void setAdsDelay(int value) {
        prefs.edit().putInt("TIME_DELAY_SHOW_ADS", value).apply();
    }

    public void setTileHeight(int value) {
        prefs.edit().putInt("TILE_HEIGHT", value).apply();
    }

    public void setTileWidth(int value) {
        prefs.edit().putInt("TILE_WIDTH", value).apply();
    }

    /**
     * Read-modify-write on COUNT_LIVE, starting from a default of 0; a negative amount subtracts
     * and the sum is not clamped, so 2 lives plus -3 stores -1.
     */
    public void addLives(int amount) {
        int current = getLiveCount();
        prefs.edit().putInt("COUNT_LIVE", current + amount).apply();
    }

    /**
     * Same pattern on FREE_HELP, which setFreeHelp overwrites directly; with nothing stored,
     * addFreeHelp(3) stores 3.
     */
    public void addFreeHelp(int amount) {
        int current = getFreeHelp();
        prefs.edit().putInt("FREE_HELP", current + amount).apply();
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Stores the current time and the incremented count in two separate apply calls; the count
     * starts from getLaterClickCount, so the first call stores 1.
     */
    public void setLater() {
        prefs.edit().putLong("lastTimeClickLater1", System.currentTimeMillis()).apply();
        int count = getLaterClickCount() + 1;
        prefs.edit().putInt("CountClickLater1", count).apply();
    }

    /**
     * On a fresh install getFirstOpenTime stores the current time during this call, so the result
     * is about 0.
     */
    public long getTimeSinceFirstOpen() {
        return System.currentTimeMillis() - getFirstOpenTime();
    }
    /**
     * Writes only when GameUtils.isNonEmptyString accepts the value; otherwise the previous
     * message stays, so this setter cannot clear it.
     */
    public void setMessage(String s) {
        if (GameUtils.isNonEmptyString(s)) {
            this.prefs.edit().putString("msg", s).apply();
        }
    }

    /**
     * Each ad-id setter below uses the same guard, so a rejected value keeps the old id, and the
     * getters fall back to an empty string when nothing was ever stored.
     */
    public void setAppAdsId(String s) {
        if (GameUtils.isNonEmptyString(s)) {
            this.prefs.edit().putString("opt_appadsid", s).apply();
        }
    }

    public void setBannerAdId(String s) {
        if (GameUtils.isNonEmptyString(s)) {
            this.prefs.edit().putString("opt_banner", s).apply();
        }
    }

    public void setInterstitialAdId(String s) {
        if (GameUtils.isNonEmptyString(s)) {
            this.prefs.edit().putString("opt_interstitial", s).apply();
        }
    }

    public void setRewardAdId(String s) {
        if (GameUtils.isNonEmptyString(s)) {
            this.prefs.edit().putString("opt_reward", s).apply();
        }
    }

    /**
     * Goes through setString with the same guard; until a value is stored, getAnimalRule returns
     * its built-in default string.
     */
    public void setAnimalRule(String s) {
        if (GameUtils.isNonEmptyString(s)) {
            this.setString("ruleAnimal", s);
        }
    }

    public void setBackgroundRule(String s) {
        if (GameUtils.isNonEmptyString(s)) {
            this.setString("ruleShowBackground", s);
        }
    }

    /**
     * Compares the stored yyyyMMdd string with today's; on a new calendar day, or with nothing
     * stored, it records today and returns true, so only the first call each day returns true.
     */
    public boolean isFirstOpenToday() {
        String date1 = getFirstOpenDate();
        String date2 = getTodayDate();
        if (!date1.isEmpty() && date1.equals(date2)) {
            return false;
        } else {
            setFirstOpenDate(date2);
            return true;
        }
    }

    /**
     * Counts calls in isGoneExitContent: the first ten calls return false while the counter steps
     * from 0 to 10, and every later call returns true without writing.
     */
    public boolean shouldShowExitAd() {
        int count = prefs.getInt("isGoneExitContent", 0);
        if (count >= 10) {
            return true;
        } else {
            prefs.edit().putInt("isGoneExitContent", count + 1).apply();
            return false;
        }
    }

    /**
     * Same once-per-day test as isFirstOpenToday but on its own key, so neither check affects the
     * other.
     */
    public boolean markDownloadShownToday() {
        String lastDate = getDownloadShowDateToday();
        String today = getTodayDate();
        if (!lastDate.isEmpty() && lastDate.equals(today)) {
            return false;
        } else {
            setDownloadShowDate(today);
            return true;
        }
    }


    /**
     * 0 means not set yet, so the first read stores the current time, and every later read returns
     * that same value.
     */
    public long getFirstOpenTime() {
        long time = prefs.getLong("FIRST_TIME_OPEN_GAME", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            prefs.edit().putLong("FIRST_TIME_OPEN_GAME", time).apply();
        }
        return time;
    }

    public long getLastClickLaterTime() {
        return prefs.getLong("lastTimeClickLater1", 0);
    }

    public int getVersion() {
        return prefs.getInt("versionSettings", 0);
    }

    public String getAnimalRule() {
        return prefs.getString("ruleAnimal", "4-6-8-10-200000-pikachu2/b-1-36");
    }

    public String getBackgroundRule() {
        return prefs.getString("ruleShowBackground", "4-6-8-10-200000-pikachu2/icon-1-36");
    }

    /**
     * Stored under "__" + key. A new state replaces the old one when the score is higher OR the
     * level is higher; this differs from updateSave, which requires neither to be lower. With no
     * stored state, the new one is always saved.
     */
    public void saveGameState(GameModel model) {
        Log.d(logTag, "newModel " + model.getSummary());
        ensureSerializer();

        // 1 means write the new state and 0 means keep the stored one; only the final else below
        // sets 0.
        int shouldSave = 1; // default: save

        GameModel oldModel = loadGameState(model.getKey());
        if (oldModel != null) {
            Log.d(logTag, "oldModel " + oldModel.getSummary());
            // Score is checked before level. Old level 5 score 900 against new level 4 score 1000
            // saves on score, new level 6 score 800 saves on level, and new level 5 score 900 is
            // not saved.
            if (model.getScore() > oldModel.getScore()) {
                shouldSave = 1;
                Log.d(logTag, "saveGameState newModel score > oldModel score");
            } else if (model.getLevel() > oldModel.getLevel()) {
                shouldSave = 1;
                Log.d(logTag, "saveGameState newModel level > oldModel level");
            } else {
                shouldSave = 0;
            }
        }

        if (shouldSave == 1) {
            Log.d(logTag, "saveGameState save newModel level = " + model.getLevel() + ", score = " + model.getScore());
            String json = serializer.toJson(model);
            // The same prefixed key is read by loadGameState, so the next save compares against
            // this state.
            setString("__" + model.getKey(), json);
        } else {
            Log.d(logTag, "non saveGameState newModel");
        }
    }

    /**
     * Returns null when nothing is stored under the prefixed key; otherwise Gson turns the stored
     * JSON into a GameModel.
     */
    public GameModel loadGameState(String seedKey) {
        String rawJson = getStringOr("__" + seedKey, "");
        if (rawJson.isEmpty()) return null;

        ensureSerializer();
        return serializer.fromJson(rawJson, GameModel.class);
    }

    private String getTodayDate() {
        // A new formatter is built on each call; Locale.US fixes the digit format, and the
        // device's default time zone decides where each day begins.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private String getFirstOpenDate() {
        return prefs.getString("DATE_TIME_FIRST_OPEN_GAME_TODAY", "");
    }

    private String getDownloadShowDateToday() {
        return prefs.getString("DATE_TIME_SHOW_DOWNLOAD_TODAY", "");
    }

    private void setFirstOpenDate(String value) {
        prefs.edit().putString("DATE_TIME_FIRST_OPEN_GAME_TODAY", value).apply();
    }

    private void setDownloadShowDate(String value) {
        prefs.edit().putString("DATE_TIME_SHOW_DOWNLOAD_TODAY", value).apply();
    }

    public int getFreeHelp() {
        return prefs.getInt("FREE_HELP", 0);
    }

    /**
     * Divides the stored base seed with integer division by mode, then adds variant. Base 1000 in
     * EASY_MODE gives 333 plus variant; HARD_MODE, any unlisted mode or null keeps 1000. getSeed
     * creates the base on first use.
     */
    public long getModeSeed(String mode, int variant) {
        long seed = getSeed();
        if (mode != null) {
            switch (mode) {
                case "VERY_EASY_MODE":
                    seed /= 4;
                    break;
                case "EASY_MODE":
                    seed /= 3;
                    break;
                case "MEDIUM_MODE":
                    seed /= 2;
                    break;
            }
        }
        return seed + variant;
    }

    /**
     * Returns true only on the call that turns the flag from unset or false to true; every later
     * call returns false and writes nothing.
     */
    public boolean tryMarkFlag(String key) {
        if (getFlag(key)) return false;
        setBoolean(key, true);
        return true;
    }

    public String getStringOr(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public String getSelectedImage() {
        return prefs.getString("selected_image", "iicon");
    }

    /**
     * The base seed is created from System.nanoTime on first use and kept; 0 means not set, the
     * same convention as getFirstOpenTime.
     */
    public long getSeed() {
        long seed = prefs.getLong("MY_SEED", 0);
        if (seed == 0) {
            seed = System.nanoTime();
            prefs.edit().putLong("MY_SEED", seed).apply();
        }
        return seed;
    }

    public boolean isUsingSeed() {
        return prefs.getBoolean("USE_MY_SEED", true);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("SOUND", true);
    }

    public boolean isEffectEnabled() {
        return prefs.getBoolean("EFFECT", true);
    }

    public boolean shouldShowRateGame() {
        return prefs.getBoolean("SHOW_RATE_GAME", false);
    }

    public boolean isClickRateGame() {
        return prefs.getBoolean("isClickRateGame", false);
    }

    public boolean isAdsEnabled() {
        return prefs.getBoolean("opt_isAds", false);
    }

    public boolean isCompensated() {
        return prefs.getBoolean("Compensation", false);
    }

    public boolean isAdsShownWhenPaused() {
        return prefs.getBoolean("SHOW_ADS_WHEN_PAUSE_GAME", true);
    }

    public boolean isBackgroundShown() {
        return prefs.getBoolean("isShowBackground", false);
    }

    public boolean isRequestBackground() {
        return prefs.getBoolean("isRequestBackground", false);
    }

    public String getGameMode() {
        return prefs.getString("GAME_MODE", "HARD_MODE");
    }

    public int getTileHeight() {
        return prefs.getInt("TILE_HEIGHT", 50);
    }

    public int getTileWidth() {
        return prefs.getInt("TILE_WIDTH", 50);
    }

    public boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getLaterClickCount() {
        return prefs.getInt("CountClickLater1", 0);
    }

    public int getLiveCount() {
        return prefs.getInt("COUNT_LIVE", 0);
    }

    /**
     * Unlike the named long getters, the default is Long.MIN_VALUE, so a stored 0 can be told
     * apart from a missing key.
     */
    public long getLong(String key) {
        return prefs.getLong(key, Long.MIN_VALUE);
    }

    public long getLastAdShowTime() {
        return prefs.getLong("LAST_TIME_SHOW_ADS", 0);
    }

    public long getBackgroundShowTime() {
        return prefs.getLong("showBackgroundBeforeTime", 1561449363L);
    }

    public long getLastLoadJsonTime() {
        return prefs.getLong("lastTimeLoadJson", 0);
    }

    public int getLoadJsonDelay() {
        return prefs.getInt("timeDelayLoadJson", 100);
    }

    public int getAdsDelay() {
        return prefs.getInt("TIME_DELAY_SHOW_ADS", 1200);
    }

    public String getMessage() {
        return prefs.getString("msg", "");
    }

    public String getRewardAdId() {
        return prefs.getString("opt_reward", "");
    }

    public String getAppAdsId() {
        return prefs.getString("opt_appadsid", "");
    }

    public String getBannerAdId() {
        return prefs.getString("opt_banner", "");
    }

    public String getInterstitialAdId() {
        return prefs.getString("opt_interstitial", "");
    }

    /**
     * Records are kept per key under the MAX_LEVEL_ and MAX_SCORE_ prefixes; with nothing stored,
     * level reads as 1 and score as 0.
     */
    public int getMaxLevel(String key) {
        return prefs.getInt("MAX_LEVEL_" + key, 1);
    }

    public int getMaxScore(String key) {
        return prefs.getInt("MAX_SCORE_" + key, 0);
    }

    /**
     * Keeps the maximum: with 4 stored, setMaxLevel(k, 3) does nothing and setMaxLevel(k, 7)
     * stores 7. A null key is ignored.
     */
    public void setMaxLevel(String key, int value) {
        if (key == null) return;
        int max = getMaxLevel(key);
        if (value > max) {
            prefs.edit().putInt("MAX_LEVEL_" + key, value).apply();
        }
    }

    /**
     * Same keep-the-maximum rule as setMaxLevel; with no record, the default 0 means only positive
     * scores get stored.
     */
    public void setMaxScore(String key, int value) {
        int max = getMaxScore(key);
        if (value > max) {
            prefs.edit().putInt("MAX_SCORE_" + key, value).apply();
        }
    }

    /**
     * getInstance checks this to decide whether to rebuild the singleton.
     */
    public boolean isPrefsMissing() {
        return (prefs == null);
    }
}
