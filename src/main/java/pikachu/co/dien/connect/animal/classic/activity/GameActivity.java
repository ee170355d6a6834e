/*
 * Runs one level of a tile-matching board game against a countdown, and restores a saved game when
 * the launching intent carries a non-empty bundle. onCreate reads the saved state and picks the
 * grid size for the mode, binds the views and sets up ads and audio, then posts startLevel.
 * startLevel sizes the board, builds a BoardView and starts a CountdownTask, whose expiry calls
 * onGameOver. The pause button, the yes/no dialog and the game-over panel all go through the
 * shared fields for level, score, helpCount, hintCount and continuing, and a dialog reads
 * dialogType only when its button is clicked. On stop, the game is saved both to preferences and
 * to SaveDatabase, keyed by savedGameId.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.caviarcore.onetclassic.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;

import app.game.support.ConnectivityActivity;
import app.game.support.CrashReporter;
import app.game.support.GameUtils;
import app.game.support.RemoteFlags;
import app.board.BoardGeometry;
import app.board.BoardView;
import app.game.support.audio.GameFeedback;
import app.game.support.audio.MusicPlayer;
import app.config.GameModel;
import app.storage.GamePreferences;
import app.storage.LeaderboardStore;
import app.storage.SaveDatabase;

import info.hoang8f.widget.FButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;

/**
 * The game screen. Handles game logic, UI, audio, feedback, timer, saves, ads,
 * confetti, and the various dialogs.
 */
public class GameActivity extends ConnectivityActivity {

    /**
     * Prepares the level view: help count, background image, pause icon and
     * level text.
     */
    private void refreshLevel() {
	// When replaying, help is only raised to at least 5. Otherwise the carried-over count is
	// clamped to 0..2 and then 5 is added: a count of 3 gives 7, 0 gives 5 and -1 gives 5.
	helpCount = resetting ? Math.max(helpCount, 5) : Math.min(2, Math.max(helpCount, 0)) + 5;
        // A continued game takes the saved help count exactly, replacing the value computed above.
        if (continuing) {
	    helpCount = savedBundle.getInt("help");
        }
	updateHelpText();
	try {
	    // backgroundUrls stays empty unless loadBackgrounds ran and passed all its checks, and
	    // then no image is loaded.
	    if (!backgroundUrls.isEmpty()) {
		// Each level maps to a specific background image
		int bgIndex = level - 1;
		// Levels past the end of the list get a random image. For example, level 40 with 36 URLs
		// gives index 39, which is above 35, so it is replaced by a random index from 0 to 35.
		if (bgIndex > backgroundUrls.size() - 1) {
		    bgIndex = new Random().nextInt(backgroundUrls.size());
		}
		RequestCreator request = Picasso.with(this).load(backgroundUrls.get(bgIndex));
		request.placeholder(R.color.black);
		request.error(R.color.black);
		request.fit();
		request.centerCrop();
		request.into(backgroundView);
	    }
	} catch (Exception ex) {
	    CrashReporter.logException(ex);
	}
        // A new level always starts unpaused, so a selected pause button is reset along with its
        // icon.
        if (pauseButton.isSelected()) {
	    pauseButton.setSelected(false);
	    Picasso.with(this).load(R.drawable.play).into(pauseButton);
        }
	levelText.setText(String.format(this.getString(R.string.game_current_level), level));
    }

    /**
     * Bonus-time flow: consumes one resurrect and restarts the timer.
     */
    private void applyBonusTime() {
	logEvent("bonus2Min");
	gameOverView.setVisibility(View.GONE);
        if (pauseButton.isSelected()) {
	    pauseButton.setSelected(false);
	    Picasso.with(this).load(R.drawable.play).into(pauseButton);
	    setPauseOverlay(false);
        }
	// Timer units are tenths of a second, because CountdownTask takes 3 off every 300 ms, so 450
	// gives about 45 seconds.
	startTimer(450);
	showMessage(this.getString(R.string.game_over_bonus_time_success));
	// Resurrects are spent only here, after the timer has restarted. The resurrect button checks
	// that at least one is left before it calls this.
	GamePreferences.getInstance(this).addLives(-1);
    }

    /**
     * Computes board size, position and tile geometry for the current level.
     */
    private void prepareBoardGeometry() {
	// Geometry computed once is reused by later levels and replays. The row and column counts are
	// static, so they can already be set when this runs.
	if (boardGeometry != null && boardGeometry.getCellWidth() > 0 && boardGeometry.getCellHeight() > 0
		&& rowCount > 0 && columnCount > 0) {
	    // Geometry already valid
        } else {
	    // This reads the real layout size, which is why onCreate posts startLevel to boardLayout
	    // to run after layout instead of calling it directly.
	    boardWidth = boardLayout.getWidth();
	    // rowCount and columnCount are static, so they are zero only before any loadMode in this
	    // process.
	    if (rowCount == 0 || columnCount == 0) {
		// Dimensions not set yet; load them from the mode
		logEvent("row==0_" + (rowCount == 0));
		loadMode();
	    }
	    boardGeometry = BoardGeometry.computeLayout(
		    boardWidth,
		    boardLayout.getHeight(),
		    rowCount, columnCount);
	    // The origin is in the coordinates of the parent of boardLayout: the layout's position
	    // plus the padding that centres the grid.
	    boardGeometry.setOriginX(boardLayout.getX() + boardGeometry.getPaddingX());
	    boardGeometry.setOriginY(boardLayout.getY() + boardGeometry.getPaddingY());
	    // Persist tile size
	    GamePreferences prefs = GamePreferences.getInstance(this);
	    // The tile size is stored in preferences so it outlives this screen.
	    prefs.setTileWidth(boardGeometry.getCellWidth());
	    prefs.setTileHeight(boardGeometry.getCellHeight());
        }
    }

    /**
     * Auto-pause when the app is backgrounded.
     */
    private void autoPause() {
        // This pauses only when the game is running and the game-over panel is not showing, so a
        // level that has already ended is not paused over.
        if (!pauseButton.isSelected()) {
            if (gameOverView == null || gameOverView.getVisibility() == View.GONE) {
		// With pauseEnabled cleared, pauseGame skips the interstitial ad for this automatic pause,
		// and the flag is restored right after the synchronous click.
		pauseEnabled = false;
		pauseButton.performClick();
		pauseEnabled = true;
            }
        }
    }

    /**
     * Current countdown remaining time for save.
     */
    private int remainingTime() {
        // Before the progress bar is bound, the full time for the level is returned, in the same
        // tenth-of-a-second units as the bar.
        if (progressBar == null) {
	    return GameUtils.getDelayForLevel(level, mode) * 10;
        }
	return progressBar.getProgress();
    }

    /**
     * Binds all UI views.
     */
    private void bindViews() {
	rootLayout = findViewById(R.id.root);
	boardLayout = findViewById(R.id.layout_board);
	levelText = findViewById(R.id.textLevel);
	progressBar = findViewById(R.id.progressBar);
	scoreText = findViewById(R.id.textScore);
	backgroundView = findViewById(R.id.imgBackground);
	pauseButton = findViewById(R.id.imgPause);
	soundButton = findViewById(R.id.imgSound);
	effectButton = findViewById(R.id.imgEffect);
	// A long press on help shows the resurrect count as a toast, and returning true stops a normal
	// click from also firing.
	findViewById(R.id.imgHelp).setOnLongClickListener(v -> {
	    String msg = String.format(this.getString(R.string.reward_resurrect),
		    GamePreferences.getInstance(this).getLiveCount());
	    showShortToast(msg);
	    return true;
	});
	pauseText = findViewById(R.id.textPause);
	helpText = findViewById(R.id.textHelp);
    }

    /**
     * Collects background image URLs when the configured thresholds allow it.
     */
    private void loadBackgrounds() {
	try {
	    // Backgrounds need the feature flag on, and the first-open time must be earlier than the
	    // configured show time in seconds times 1000.
	    boolean shown = preferences().isBackgroundShown()
		    && preferences().getFirstOpenTime() < preferences().getBackgroundShowTime() * 1000L;
            if (!shown) {
		logEvent("hideBackground1");
		return;
            }
	    // The rule set is a dash-separated string of at least eight fields. A shorter one throws
	    // when an index is read, is logged by the catch, and leaves no URLs.
	    String ruleSet = preferences().getBackgroundRule();
            if (preferences().getSelectedImage().equals("icon")) {
		ruleSet = preferences().getAnimalRule();
            }
	    String[] rules = ruleSet.split("-");
	    // Reaching the threshold in any one mode is enough. For example, a hard-mode best of 5
	    // against a threshold of 4 passes even if every other mode is below its threshold. Fields
	    // that cannot be parsed fall back to the defaults shown.
	    boolean anyReached = preferences().getMaxLevel("HARD_MODE") >= parseIntOr(rules[0], 4)
		    || preferences().getMaxLevel("MEDIUM_MODE") >= parseIntOr(rules[1], 6)
		    || preferences().getMaxLevel("EASY_MODE") >= parseIntOr(rules[2], 8)
		    || preferences().getMaxLevel("VERY_EASY_MODE") >= parseIntOr(rules[3], 10);
            if (!anyReached) {
		logEvent("hideBackground2");
		return;
            }
	    // Field 4 is a minimum play time in seconds, so the default of 200000 means more than
	    // 200000000 ms since first open.
	    boolean playedEnough = preferences().getTimeSinceFirstOpen()
		    > parseIntOr(rules[4], 200000) * 1000L;
            if (!playedEnough) {
		logEvent("hideBackground3");
		return;
            }
	    // Fields 5 to 7 give the file-name prefix and the inclusive index range used to build each
	    // URL.
	    String bgType = rules[5];
	    int startIndex = parseIntOr(rules[6], 1);
	    int endIndex = parseIntOr(rules[7], 36);
            // The index range is inclusive, and even indexes come from one host and odd ones from
            // the other. The defaults 1..36 give 36 URLs. A stored "settingsServer" address
            // replaces both hosts, as on the start screen.
            for (int i = startIndex; i <= endIndex; i++) {
		String domain = i % 2 == 0 ? "tilematch" : "tileart";
		String host = preferences().getStringOr("settingsServer", "https://" + domain + ".example/");
		backgroundUrls.add(host + bgType + i + ".jpg");
            }
	    logEvent("showBackground");
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
        }
    }

    /**
     * Initialize konfetti colors.
     */
    private void initConfettiColors() {
        // The view is looked up lazily because confetti is only needed at milestone levels.
        if (confettiView == null) {
	    confettiView = findViewById(R.id.viewKonfetti);
        }
        // The eight win colours are added only once, so repeated milestones do not grow the list,
        // and their order fixes which colours pickConfettiColors returns first.
        if (confettiColors.isEmpty()) {
            Resources res = getResources();
	    confettiColors.add(res.getColor(R.color.win1));
	    confettiColors.add(res.getColor(R.color.win2));
	    confettiColors.add(res.getColor(R.color.win3));
	    confettiColors.add(res.getColor(R.color.win4));
	    confettiColors.add(res.getColor(R.color.win5));
	    confettiColors.add(res.getColor(R.color.win6));
	    confettiColors.add(res.getColor(R.color.win7));
	    confettiColors.add(res.getColor(R.color.win8));
        }
    }

    /**
     * Sets up ads, feedback, sound and backgrounds.
     */
    private void initAds() {
	// bannerView starts as the placeholder from the layout, and setPauseOverlay reads this field.
	bannerView = findViewById(R.id.av_banner);
        if (GamePreferences.getInstance(this).isAdsEnabled()) {
            try {
		// When ads are enabled, the placeholder is swapped for an AdView built in code with the
		// unit id from preferences. It keeps the same child index and layout params, so the layout
		// rules around it still hold. It stays hidden until the game is paused.
		AdView bannerAd = new AdView(this);
		bannerAd.setAdSize(AdSize.BANNER);
		bannerAd.setAdUnitId(GamePreferences.getInstance(this).getBannerAdId());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		int index = rootLayout.indexOfChild(bannerView);
		rootLayout.removeView(bannerView);
		rootLayout.addView(bannerAd, index, params);
		bannerAd.setVisibility(View.GONE);
		bannerView = bannerAd;
		Log.d("tilematch", "init AdView by code");
            } catch (Exception ex) {
		CrashReporter.logException(ex);
            }
        }
	loadBannerAd();
	// Both ad unit ids default to values from resources and are replaced by the ids stored in
	// preferences only when ads are enabled.
	interstitialAdUnitId = getResources().getString(R.string.ad_unit_interstitial_game);
        if (GamePreferences.getInstance(this).isAdsEnabled()) {
	    interstitialAdUnitId = GamePreferences.getInstance(this).getInterstitialAdId();
        }
	loadInterstitialAd();
	rewardAdUnitId = getString(R.string.ad_unit_reward_game);
        if (GamePreferences.getInstance(this).isAdsEnabled()) {
	    rewardAdUnitId = GamePreferences.getInstance(this).getRewardAdId();
        }
	loadRewardedAd();
        // Feedback and sound
	feedback = new GameFeedback(this);
	soundPlayer = new MusicPlayer(this);
        // A stored "sound off" is applied by clicking the sound button, whose selected state is
        // what isSoundEnabled and onStop read.
        if (!GamePreferences.getInstance(this).isSoundEnabled()) {
	    soundButton.performClick();
        }
        // The effect button drives soundPlayer, and its selected state means muted, which is what
        // onStop stores back as the effect setting.
        if (GamePreferences.getInstance(this).isEffectEnabled()) {
	    soundPlayer.start();
        } else {
	    Picasso.with(this).load(R.drawable.soundeffectmute).into(effectButton);
	    effectButton.setSelected(true);
        }
	// hintCount is the free-help balance kept across games, and onStop writes it back.
	hintCount = GamePreferences.getInstance(this).getFreeHelp();
        // Background images are only considered when StartActivity.isVN is set.
        if (StartActivity.isVN) {
	    loadBackgrounds();
        }
    }

    /**
     * Pauses the game and may show an interstitial ad.
     */
    private void pauseGame() {
        try {
	    logEvent("pause");
	    setPauseOverlay(true);
            // Stopping the countdown makes its loop end without calling onGameOver. The remaining
            // time stays on the progress bar for resumeGame.
            if (countdown != null) {
		countdown.stopCountdown();
            }
            // An interstitial is shown only for a pause the user makes, because autoPause clears
            // pauseEnabled first.
            if (pauseEnabled && GamePreferences.getInstance(this).isAdsShownWhenPaused()) {
		showInterstitialAd(2500, true);
            }
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
        }
    }

    /**
     * Resumes the game and restarts the timer with remaining time.
     */
    private void resumeGame() {
        try {
	    logEvent("play");
	    setPauseOverlay(false);
	    // The timer restarts from the value left on the progress bar, so paused time is not
	    // counted.
	    startTimer(remainingTime());
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
        }
    }

    /**
     * Resets the level.
     */
    private void restartLevel() {
	// resetting makes refreshLevel keep at least 5 helps instead of applying its new-level
	// formula, and startLevel clears it at the end.
	resetting = true;
	// The score is recorded to the leaderboard before the replay penalty is taken off.
	saveScore();
        if (gameOverView != null) {
	    gameOverView.setVisibility(View.GONE);
        }
	// Each matched tile costs 20 points on replay. For example, a score of 500 with 30 matches
	// would be -100, and the check below clamps it to 0.
	score -= board.getMatchedCount() * 20;
        if (score < 0) {
	    score = 0;
        }
	// When not continuing, passing the current level takes the replay branch of startLevel, so the
	// level number is kept.
	startLevel(level);
    }

    /**
     * Toggles the pause-screen overlays (pause text, banner ad).
     */
    private void setPauseOverlay(boolean paused) {
        // The banner ad is visible only while paused, and the board and background are hidden
        // while paused.
        if (bannerView != null) {
	    bannerView.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
        if (pauseText != null) {
	    pauseText.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
        if (board != null) {
	    board.setVisibility(paused ? View.GONE : View.VISIBLE);
        }
        if (backgroundView != null) {
	    backgroundView.setVisibility(paused ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Saves the game.
     */
    private void saveGame() {
	Log.d("tilematch", "saveGame");
	logEvent("saveGame");
        // Don't save if nothing has been played yet
        if (score == 0 && level == 1) {
	    Log.d("tilematch", "return");
	    logEvent("saveGameScoreZero");
        } else {
            try {
		// The board matrix and the remaining time are read once, so the preferences snapshot and
		// the database row hold the same values.
		String boardMatrix = board.getMatrixBoard();
		int countdownRemaining = remainingTime();
		try {
		    GameModel gameModel = new GameModel(score, mode, level, boardMatrix, helpCount, countdownRemaining);
		    preferences().saveGameState(gameModel);
		} catch (Exception e) {
		    CrashReporter.logException(e);
		}
		// A failure in the preferences save is caught separately above, so the database save still
		// runs.
		SaveDatabase db = new SaveDatabase(this);
                // With a known id, the existing row is updated. If the update reports failure, a
                // new row is inserted instead.
                if (savedGameId != Long.MIN_VALUE) {
		    Log.d("tilematch", "saveGameUpdate, id = " + savedGameId);
                    // updateSave leaves out the mode, while the fallback insert includes it.
                    if (!db.updateSave(score, level, boardMatrix, helpCount, countdownRemaining, savedGameId)) {
			logEvent("saveGameUpdateError");
			long result = db.insertSave(score, mode, level, boardMatrix, helpCount, countdownRemaining);
                        if (result == -1L) {
			    logEvent("saveGameUpdateErrorSaveError");
                        }
                    }
                } else {
		    long result = db.insertSave(score, mode, level, boardMatrix, helpCount, countdownRemaining);
                    if (result == -1L) {
			logEvent("saveGameSaveError");
                    }
                }
            } catch (Exception ex) {
		CrashReporter.logException(ex);
            }
        }
    }

    /**
     * Persists score to leaderboard and preferences.
     */
    private void saveScore() {
	logEvent("saveScore");
	LeaderboardStore.getInstance(this).addRecord(score, level, mode);
	GamePreferences.getInstance(this).setMaxScore(mode, score);
    }

    /**
     * Loads the current mode configuration into row/column counts.
     */
    private void loadMode() {
	// The mode string from preferences fixes the grid: 6×8, 6×10, 8×14 or 9×16.
	mode = GamePreferences.getInstance(this).getGameMode();
	boolean modeChanged = false;
	// Any unknown or renamed mode is treated as hard mode and written back to preferences, so
	// later loads find a known value.
	switch (mode) {
	    case "VERY_EASY_MODE":
		rowCount = 6;
		columnCount = 8;
		break;
	    case "EASY_MODE":
		rowCount = 6;
		columnCount = 10;
		break;
	    case "HARD_MODE":
		rowCount = 9;
		columnCount = 16;
		break;
	    case "MEDIUM_MODE":
		rowCount = 8;
		columnCount = 14;
		break;
	    default:
		// Unknown mode: default to hard
		rowCount = 9;
		columnCount = 16;
		mode = "HARD_MODE";
		modeChanged = true;
        }
        if (modeChanged) {
            // For a continued game the saved matrix decides the real mode and grid, which
            // overrides the hard-mode fallback set above.
            if (continuing) {
		parseMatrixMode();
            }
	    GamePreferences.getInstance(this).setGameMode(mode);
	    logEvent("play_m" + RemoteFlags.getModeTag(mode));
	    logEvent("play_" + preferences().getSelectedImage());
        }
    }

    /**
     * Restores mode from saved board matrix length.
     */
    private void parseMatrixMode() {
        // matrixParsed makes the matrix checked at most once for each activity instance.
        if (!matrixParsed) {
	    matrixParsed = true;
	    // The saved matrix is split on single spaces into cells, and its cell count identifies the
	    // mode.
	    int cellCount = getSavedMatrix().split(" ").length;
	    // Each count equals (rows + 2) × (columns + 2) for one grid: 8×10 = 80, 8×12 = 96, 10×16 =
	    // 160 and 11×18 = 198.
	    switch (cellCount) {
		case 80:
		    rowCount = 6;
		    columnCount = 8;
		    mode = "VERY_EASY_MODE";
		    break;
		case 96:
		    rowCount = 6;
		    columnCount = 10;
		    mode = "EASY_MODE";
		    break;
		case 160:
		    rowCount = 8;
		    columnCount = 14;
		    mode = "MEDIUM_MODE";
		    break;
		case 198:
		    rowCount = 9;
		    columnCount = 16;
		    mode = "HARD_MODE";
		    break;
		// A count that matches no grid, including the single empty token left when no matrix was
		// saved, drops the continue flag, so a fresh level is built instead.
		default:
		    continuing = false;
	    }
        }
    }

    /**
     * Shows the generic yes/no dialog for the requested {@link DialogType}.
     */
    private void showYesNoDialog() {
        try {
            if (yesNoView == null) {
		yesNoView = findViewById(R.id.game_view_yes_no);
            }
	    // Every section and the yes label are reset each time before the current type turns its
	    // own parts back on, because the same view serves all three dialogs.
	    yesNoView.setVisibility(View.VISIBLE);
	    ((TextView) yesNoView.findViewById(R.id.game_view_yes_no_yes))
		    .setText(R.string.game_yes);
	    yesNoView.findViewById(R.id.game_view_yes_no_reward_content).setVisibility(View.GONE);
	    yesNoView.findViewById(R.id.game_view_yes_no_exit_content).setVisibility(View.GONE);
	    yesNoView.findViewById(R.id.game_view_yes_no_exit_content_bottom).setVisibility(View.GONE);
	    String dialogTitle = "";
            switch (dialogType) {
		case REWARD:
		    dialogTitle = getString(R.string.game_view_ads_content);
		    yesNoView.findViewById(R.id.game_view_yes_no_reward_content).setVisibility(View.VISIBLE);
		    ((TextView) yesNoView.findViewById(R.id.game_view_yes_no_yes))
			    .setText(R.string.game_view_ads_ok);
		    break;
		case REPLAY:
		    dialogTitle = getString(R.string.game_replay_title);
		    break;
		case EXIT_GAME:
		    dialogTitle = getString(R.string.game_exit_title);
                    // The lower exit text is shown only when there is a score to save.
                    if (score == 0) {
			yesNoView.findViewById(R.id.game_view_yes_no_exit_content_bottom)
				.setVisibility(View.GONE);
                    } else {
			yesNoView.findViewById(R.id.game_view_yes_no_exit_content_bottom)
				.setVisibility(View.VISIBLE);
                    }
                    // The exit content section is hidden when preferences say to show an exit ad.
                    if (GamePreferences.getInstance(this).shouldShowExitAd()) {
			yesNoView.findViewById(R.id.game_view_yes_no_exit_content)
				.setVisibility(View.GONE);
                    } else {
			yesNoView.findViewById(R.id.game_view_yes_no_exit_content)
				.setVisibility(View.VISIBLE);
                    }
		    ((TextView) yesNoView.findViewById(R.id.game_view_yes_no_yes))
			    .setText(R.string.game_exit);
            }
	    ((TextView) yesNoView.findViewById(R.id.game_view_yes_no_title))
		    .setText(dialogTitle);
            // Listeners are attached only on the first showing, and the selected flag marks that.
            // They read dialogType when clicked, so they stay correct for later dialog types.
            if (yesNoView.isSelected()) {
                return;
            }
	    FButton noButton = yesNoView.findViewById(R.id.game_view_yes_no_no);
	    GameUtils.applyButtonColor(noButton, "");
	    // No just hides the dialog, and the game state is left unchanged.
	    noButton.setOnClickListener(v -> {
		yesNoView.setVisibility(View.GONE);
	    });
	    FButton yesButton = yesNoView.findViewById(R.id.game_view_yes_no_yes);
	    GameUtils.applyButtonColor(yesButton, "");
	    // Yes hides the dialog first and then acts on the type that is current at click time.
	    yesButton.setOnClickListener(v -> {
		yesNoView.setVisibility(View.GONE);
                switch (dialogType) {
		    case REWARD:
			showRewardedAd(2500);
			break;
		    case REPLAY:
			restartLevel();
			break;
		    case EXIT_GAME:
			// exiting makes onPause and autoSave do nothing while the activity finishes, because
			// the score and game are saved right here.
			exiting = true;
			saveScore();
			saveGame();
			finish();
			break;
                }
	    });
	    yesNoView.setSelected(true);
        } catch (Exception e) {
	    CrashReporter.logException(e);
        }
    }

    /**
     * Launch confetti.
     */
    private void launchConfetti(int value) {
	// Each call builds a new particle system from the view, so overlapping milestones each get
	// their own burst.
	ParticleSystem party = confettiView.build();
	party.addColors(pickConfettiColors(value));
	// Directions cover nearly the full circle, so the pieces spray both up and down from the
	// emitter.
	party.setDirection(0.0, 359.0);
	party.setSpeed(2.0f, 5.0f);
	party.setFadeOutEnabled(true);
	party.addShapes(new nl.dionsegijn.konfetti.models.Shape[] {
	    nl.dionsegijn.konfetti.models.Shape.RECT,
	    nl.dionsegijn.konfetti.models.Shape.CIRCLE
	});
	party.addSizes(new nl.dionsegijn.konfetti.models.Size[] {
	    new nl.dionsegijn.konfetti.models.Size(12, 5.0f)
	});
	party.setPosition(
		-50.0f, confettiView.getWidth() + 50.0f,
		-50.0f, -50.0f
	);
	// This streams 200 particles per second for 2000 ms.
	party.streamFor(200, 2000L);
    }

    /**
     * Updates the help-text counters.
     */
    private void updateHelpText() {
	// The label shows the help count and the hint count separated by a bar, for example 7|3.
	helpText.setText(MessageFormat.format("{0}|{1}", helpCount, hintCount));
    }

    /**
     * Returns up to {@code value} confetti colors, falling back to all colors if
     * the request exceeds the available count.
     */
    private List<Integer> pickConfettiColors(int value) {
        // A request for more colours than exist returns the shared list itself instead of a copy.
        if (value > confettiColors.size()) {
	    return confettiColors;
        }
	List<Integer> colors = new ArrayList<>();
        // At least one colour is taken, from the front of the list. For example, value 0 or 1
        // gives win1, value 2 gives win1 and win2, and value 10 is above 8 so all eight are
        // returned by the branch above.
        for (int i = value < 1 ? 1 : value; i > 0; i--) {
	    colors.add(confettiColors.get(colors.size()));
        }
	return colors;
    }

    @Override
    public boolean isContinuing() {
	return continuing;
    }

    @Override
    public boolean isSoundEnabled() {
        // A selected sound button means muted, so the result is the inverse of the selection.
        return !soundButton.isSelected();
    }

    /**
     * Saves the current game state automatically; called from onStop.
     */
    public void autoSave() {
        // After the exit dialog has already saved and finished the screen, onStop skips this
        // second save.
        if (!exiting) {
            Log.d("tilematch", "autoSave: " + level);
	    logEvent("autoSave");
            // Don't save if nothing has been played yet
            if (score == 0 && level == 1) {
                Log.d("tilematch", "return");
		logEvent("autoSaveScoreZero");
            } else {
                try {
		    String boardMatrix = board.getMatrixBoard();
		    int countdownRemaining = remainingTime();
		    try {
			GameModel gameModel = new GameModel(score, mode, level, boardMatrix, helpCount, countdownRemaining);
			preferences().saveGameState(gameModel);
		    } catch (Exception e) {
			CrashReporter.logException(e);
		    }
		    // Unlike saveGame, this version keeps any newly inserted row id in savedGameId, so
		    // later saves update that row.
		    SaveDatabase saveDb = new SaveDatabase(this);
                    if (savedGameId != Long.MIN_VALUE) {
			Log.d("tilematch", "autoSaveUpdate, id = " + savedGameId);
                        if (!saveDb.updateSave(score, level, boardMatrix, helpCount, countdownRemaining, savedGameId)) {
			    logEvent("autoSaveUpdateError");
			    long result = saveDb.insertSave(score, mode, level, boardMatrix, helpCount, countdownRemaining);
                            if (result == -1L) {
				logEvent("autoSaveUpdateErrorSaveError");
                            } else {
				// A failed update followed by a successful insert moves savedGameId to the new
				// row.
				savedGameId = result;
                            }
                        }
                    } else {
			long result = saveDb.insertSave(score, mode, level, boardMatrix, helpCount, countdownRemaining);
			Log.d("tilematch", "autoSaveSaveNew, id = " + result);
                        if (result == -1L) {
			    logEvent("autoSaveSaveError");
                        } else {
			    savedGameId = result;
                        }
                    }
                } catch (Exception ex) {
		    CrashReporter.logException(ex);
                }
            }
        }
    }

    /**
     * Called when the level's timer runs out.
     */
    public void onGameOver() {
        try {
	    logEvent("gameOver");
            // An open yes/no dialog is closed so it cannot act on the level that has ended.
            if (yesNoView != null && yesNoView.getVisibility() == View.VISIBLE) {
		yesNoView.setVisibility(View.GONE);
            }
	    feedback.play(GameFeedback.FeedbackType.GAME_OVER);
            if (gameOverView == null) {
		gameOverView = findViewById(R.id.game_over);
            }
	    gameOverView.setVisibility(View.VISIBLE);
            if (giftView == null) {
		giftView = gameOverView.findViewById(R.id.game_over_layout_gift);
            }
	    int resurrectCount = GamePreferences.getInstance(this).getLiveCount();
            // With no resurrects left, the gift is shown and animated so the player can earn one
            // from a rewarded ad.
            if (resurrectCount < 1) {
		giftView.setVisibility(View.VISIBLE);
                try {
		    Animation anim = AnimationUtils.loadAnimation(this, R.anim.reward);
		    giftView.startAnimation(anim);
                } catch (Exception ex) {
		    CrashReporter.logException(ex);
                }
            } else {
		giftView.setVisibility(View.GONE);
            }
	    ((TextView) gameOverView.findViewById(R.id.game_over_amount_resurect))
		    .setText(String.format(this.getString(R.string.reward_resurrect), resurrectCount));
	    // The interstitial is requested on every game over, before the listener setup is skipped.
	    showInterstitialAd(2500, false);
            // The buttons are wired only on the first game over, and the selected flag on the
            // panel records this.
            if (gameOverView.isSelected()) {
                return;
            }
	    FButton resurrectButton = gameOverView.findViewById(R.id.game_over_btn_resurrect);
	    GameUtils.applyButtonColor(resurrectButton, "");
	    resurrectButton.setOnClickListener(v -> {
                // The resurrect count is checked again at click time, because a reward can change
                // it while the panel is open.
                if (GamePreferences.getInstance(this).getLiveCount() < 1) {
		    showShortToast(this.getString(R.string.game_over_resurrect_fail));
                    try {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.reward);
			giftView.startAnimation(anim);
                    } catch (Exception ex) {
			CrashReporter.logException(ex);
                    }
                } else {
                    applyBonusTime();
                }
	    });
	    FButton replayButton = gameOverView.findViewById(R.id.game_over_btn_replay);
	    GameUtils.applyButtonColor(replayButton, "");
	    replayButton.setOnClickListener(v -> {
		logEvent("gameOverReplay");
		restartLevel();
	    });
	    gameOverView.findViewById(R.id.game_over_gift).setOnClickListener(v -> {
		logEvent("gameOverGift");
		// Selecting giftView tells onRewarded that this reward came from the game-over gift, so it
		// grants a resurrect and refreshes this panel.
		giftView.setSelected(true);
		showRewardedAd(2500);
	    });
	    gameOverView.setSelected(true);
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
        }
    }

    public int getHintCount() {
	return hintCount;
    }

    public int getHelpCount() {
	return helpCount;
    }

    public String getSavedMatrix() {
        try {
	    // With no saved bundle this throws. The catch turns that into an empty string, which
	    // parseMatrixMode treats as an unknown size.
	    return savedBundle.getString("matrix");
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
	    return "";
        }
    }

    public void animateGift() {
        try {
	    Animation anim = AnimationUtils.loadAnimation(this, R.anim.reward);
	    findViewById(R.id.imgGift).startAnimation(anim);
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
        }
    }

    public void updateScoreText() {
	Log.d("tilematch", "setScore");
        if (scoreText != null) {
	    scoreText.setText(String.valueOf(score));
        }
    }

    public void decrementHintCount() {
	// The count is not checked here, so callers must ensure a hint is available before calling.
	hintCount--;
	updateHelpText();
    }

    public void decrementHelpCount() {
	helpCount--;
	updateHelpText();
    }

    @Override
    protected void onRewarded(RewardItem reward) {
        try {
            // When giftView is unselected, the reward came from the gift dialog: a coin flip
            // grants either 1 to reward.getAmount() hints or one resurrect.
            if (giftView == null || !giftView.isSelected()) {
                // Reward was requested from the gift dialog
		Random random = new Random();
                String message;
                // The coin flip picks hints or a resurrect. A reward amount of zero or less makes
                // nextInt throw, and the catch logs it without granting anything.
                if (random.nextBoolean()) {
                    // Grant between 1 and the reward amount of free hints
                    int hintsToAdd = random.nextInt(reward.getAmount()) + 1;
		    hintCount += hintsToAdd;
		    message = String.format(this.getString(R.string.game_view_ads_receive_free_help), hintsToAdd);
		    updateHelpText();
                } else {
                    // Grant 1 resurrect
		    GamePreferences.getInstance(this).addLives(1);
		    message = String.format(this.getString(R.string.game_view_ads_receive_resurrect), 1);
                }
	        showMessage(message);
            } else {
                // Reward was requested from the game-over gift — always grant 1 resurrect
		giftView.setSelected(false);
		// The resurrect is stored at once, and the count on the game-over panel is refreshed
		// below.
		GamePreferences.getInstance(this).addLives(1);
	        showMessage(String.format(this.getString(R.string.game_view_ads_receive_resurrect), 1));
		((TextView) gameOverView.findViewById(R.id.game_over_amount_resurect))
			.setText(String.format(this.getString(R.string.reward_resurrect),
				GamePreferences.getInstance(this).getLiveCount()));
            }
        } catch (Exception e) {
	    CrashReporter.logException(e);
        }
    }

    @Override
    public void setContinuing(boolean continuing) {
	this.continuing = continuing;
    }

    public void addScore(int points) {
	score += points;
	updateScoreText();
        try {
            // The score animation is loaded once and reused for each later score change.
            if (scoreAnimation == null) {
		scoreAnimation = AnimationUtils.loadAnimation(this, R.anim.game_score);
            }
	    scoreText.startAnimation(scoreAnimation);
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
        }
    }

    public void startLevel(int requestedLevel) {
        // A continued game keeps the level and score restored in onCreate and ignores
        // requestedLevel.
        if (continuing) {
            Log.d("tilematch", "Continue game ...");
	    updateScoreText();
        } else {
            // A request of 0 becomes level 1, any other level is taken as new, and asking for the
            // current level counts as a replay.
            if (requestedLevel == 0 || level != requestedLevel) {
                // Default to level 1 when requested level is 0
                if (requestedLevel == 0) {
		    updateScoreText();
                    requestedLevel = 1;
                }
                Log.d("tilematch", "New level: " + requestedLevel);
		level = requestedLevel;
            } else {
                Log.d("tilematch", "Replay level: " + requestedLevel);
		updateScoreText();
            }
	    logEvent("initBoard");
        }
	// refreshLevel runs first because it reads continuing and resetting to set the help count and
	// the level text.
	refreshLevel();
	// The level just started is recorded as a maximum for the current mode, which loadBackgrounds
	// later compares against its thresholds.
	GamePreferences.getInstance(this).setMaxLevel(mode, level);
	// The full time in tenths of a second: a delay of 60 gives 600, which lasts about 60 seconds.
	int timerTime = GameUtils.getDelayForLevel(level, mode) * 10;
	progressBar.setMax(timerTime);
        // A continued game resumes with its saved remaining time, but the bar maximum is still the
        // full time, so the bar starts part-empty.
        if (continuing) {
	    startTimer(savedBundle.getInt("time"));
        } else {
	    startTimer(timerTime);
        }
	// Geometry must be ready before the board is built, because BoardView takes it together with
	// the static board width.
	prepareBoardGeometry();
	// The seed comes from preferences for this mode and level.
	board = new BoardView(rowCount, columnCount, level, this, boardGeometry,
		boardWidth, GamePreferences.getInstance(this).getModeSeed(mode, level));
	board.setX(boardGeometry.getPaddingX());
	board.setY(boardGeometry.getPaddingY());
	// Any board from an earlier level or replay is removed so only the new one receives touches.
	boardLayout.removeAllViews();
	boardLayout.addView(board);
	setPauseOverlay(false);
	// Cleared last, so the help formula in refreshLevel only sees resetting during a replay.
	resetting = false;
    }

    public void startTimer(int duration) {
        // Only one countdown runs at a time. The old one is stopped so its end does not call
        // onGameOver.
        if (countdown != null) {
	    countdown.stopCountdown();
        }
        // When the bar is bound here for the first time, its maximum becomes this duration.
        // Otherwise the existing maximum is kept.
        if (progressBar == null) {
	    progressBar = findViewById(R.id.progressBar);
	    progressBar.setMax(duration);
        }
	progressBar.setProgress(duration);
	// Each AsyncTask can run only once, so a new task is made for every start.
	countdown = new CountdownTask(duration);
	countdown.execute();
    }

    /**
     * Levels that trigger the confetti celebration.
     */
    private int[] levelMilestones = new int[]{2, 10, 18, 25, 31, 36, 40, 46, 55, 61, 66, 70, 100};

    /**
     * Checks if the level reached is a milestone, and if so, celebrate it.
     */
    public void checkMilestone(int level) {
        try {
            // Celebrations are skipped on that single API level only.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		return;
            }
            boolean isMilestone = false;
            for (int milestone : levelMilestones) {
                if (milestone == level) {
		    isMilestone = true;
		    break;
                }
            }
            // Listed levels and every multiple of 25 are celebrated. For example, level 50
            // qualifies through the modulus, and so does 75.
            if (isMilestone || level % 25 == 0) {
		initConfettiColors();
		// The number of colours grows with the level: level 31 asks for 3, and level 100 asks for
		// 10, which returns all 8.
		launchConfetti(level / 10);
                String text = Locale.getDefault().getLanguage().equals("vi")
			? "Chúc mừng bạn đã đến tầng : " + level
			: "Congratulations, your level : " + level;
		showMessage(text);
		logEvent("runEffect");
            }
        } catch (Exception ex) {
	    CrashReporter.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the game-over panel is up, so the player must choose resurrect or
        // replay.
        if (gameOverView != null && gameOverView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Back closes an open dialog without acting on it.
        if (yesNoView != null && yesNoView.getVisibility() == View.VISIBLE) {
	    yesNoView.setVisibility(View.GONE);
            return;
        }
	// Otherwise back opens the exit confirmation instead of leaving straight away.
	onClickExit(null);
    }

    public void onClickEffect(View sender) {
	logEvent("onClickEffect");
	// The effect button toggles the music player, and selected means muted.
	soundPlayer.toggle();
	effectButton.setSelected(!effectButton.isSelected());
	Picasso.with(this)
		.load(effectButton.isSelected() ? R.drawable.soundeffectmute : R.drawable.soundeffect)
		.into(effectButton);
    }

    public void onClickExit(View sender) {
	logEvent("onClickExit");
	dialogType = DialogType.EXIT_GAME;
	showYesNoDialog();
    }

    public void onClickGift(View sender) {
	logEvent("onClickGift");
        // Clearing the gift selection sends the reward from this dialog down the random
        // hint-or-resurrect path in onRewarded.
        if (giftView != null) {
	    giftView.setSelected(false);
        }
	dialogType = DialogType.REWARD;
	showYesNoDialog();
    }

    public void onClickHelp(View sender) {
	logEvent("onClickHelp");
        // Hints are blocked while paused, because the board is hidden then.
        if (!pauseButton.isSelected()) {
	    board.showHint();
        }
    }

    public void onClickLeaderboard(View sender) {
	logEvent("onClickLeaderboard");
	startActivity(new Intent(this, LeaderboardActivity.class));
    }

    public void onClickPause(View sender) {
	logEvent("onClickPause");
	// The selected state is the paused state. The pause icon is shown while paused and the play
	// icon while running.
	pauseButton.setSelected(!pauseButton.isSelected());
        if (pauseButton.isSelected()) {
	    Picasso.with(this).load(R.drawable.pause).into(pauseButton);
	    pauseGame();
        } else {
	    Picasso.with(this).load(R.drawable.play).into(pauseButton);
	    resumeGame();
        }
    }

    public void onClickReplay(View sender) {
	logEvent("onClickReplay");
	dialogType = DialogType.REPLAY;
	showYesNoDialog();
    }

    public void onClickSound(View sender) {
	logEvent("onClickSound");
	soundButton.setSelected(!soundButton.isSelected());
	Picasso.with(this)
		.load(soundButton.isSelected() ? R.drawable.soundmute : R.drawable.sound)
		.into(soundButton);
    }

    @Override
    protected void onCreate(Bundle bundle) {
	super.onCreate(bundle);
	// Blocks screenshots of the game screen
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	setContentView(R.layout.game_view);
	// The board's static restore flag is cleared for each new game screen.
	BoardView.pendingRestore = false;
	// The saved game, if any, comes in as a bundle extra keyed by the SaveActivity class name. An
	// empty bundle counts as no saved game.
	savedBundle = getIntent().getBundleExtra(SaveActivity.class.getSimpleName());
        if (savedBundle != null && savedBundle.isEmpty()) {
	    savedBundle = null;
        }
	continuing = savedBundle != null;
        if (continuing) {
	    // The id is stored as an int in the bundle. The value -2 maps to the no-id marker, so
	    // saves insert a new row.
	    savedGameId = savedBundle.getInt("id");
            if (savedGameId == -2L) {
		savedGameId = Long.MIN_VALUE;
		logEvent("bugamhai");
            }
	    score = savedBundle.getInt("score");
	    level = savedBundle.getInt("level");
        }
	// loadMode needs savedBundle and continuing set first, because it may call parseMatrixMode,
	// and it must run before initAds and startLevel, which use mode.
	loadMode();
	bindViews();
	initAds();
	// This is posted so it runs after boardLayout is laid out and has a real size for the
	// geometry.
	boardLayout.post(() -> startLevel(level));
	interstitialEnabled = false;
	registerConnectivityReceiver();
        // The effect button is shown only when StartActivity.isVN is set.
        if (!StartActivity.isVN) {
	    effectButton.setVisibility(View.GONE);
        }
        if (!RemoteFlags.rewardAdsEnabled) {
	    findViewById(R.id.imgGift).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown keeps a timer that is still running from calling onGameOver on a
        // destroyed screen.
        if (countdown != null) {
	    countdown.stopCountdown();
        }
        if (feedback != null) {
	    feedback.release();
        }
        if (soundPlayer != null) {
	    soundPlayer.release();
        }
	super.onDestroy();
    }

    @Override
    protected void onPause() {
	super.onPause();
        // While exiting, the game is neither auto-paused nor its music state changed.
        if (exiting) {
            return;
        }
	// Going to the background pauses the game without an ad, which also stops the timer.
	autoPause();
        // musicPaused remembers that music was playing, so onResume restarts it only in that case.
        if (soundPlayer.isPlaying()) {
	    musicPaused = true;
	    soundPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
	super.onResume();
        if (musicPaused) {
	    musicPaused = false;
	    soundPlayer.start();
        }
    }

    @Override
    protected void onStop() {
	super.onStop();
	// hintCount and the inverted button selections are stored before autoSave, so both reach
	// preferences even when the game itself is not saved.
	GamePreferences.getInstance(this).setFreeHelp(hintCount);
        if (soundButton != null) {
	    GamePreferences.getInstance(this).setSound(!soundButton.isSelected());
        }
        if (effectButton != null) {
	    GamePreferences.getInstance(this).setEffect(!effectButton.isSelected());
        }
	autoSave();
    }

    private View gameOverView;
    private TextView scoreText;
    private TextView levelText;
    private TextView pauseText;
    private ImageView pauseButton;
    private View giftView;
    private TextView helpText;
    private Animation scoreAnimation;
    /**
     * Set from the saved bundle in onCreate and cleared by parseMatrixMode when the saved matrix
     * size is unknown.
     */
    private boolean continuing;
    private Bundle savedBundle;
    private KonfettiView confettiView;
    private String mode;
    /**
     * rowCount and columnCount are static, so they are shared by every instance of this screen in
     * the process and outlive any one activity.
     */
    private static int rowCount;
    private static int columnCount;
    private int level;
    private int score;
    private boolean resetting;
    private int helpCount;
    private int hintCount;
    private CountdownTask countdown;
    private DialogType dialogType;
    private View yesNoView;
    private boolean pauseEnabled = true;
    // Database id of the saved game, Long.MIN_VALUE if none
    private long savedGameId = Long.MIN_VALUE;
    private List<Integer> confettiColors = new ArrayList<>();
    /**
     * Static like the grid counts. It is set only when geometry is first computed.
     */
    private static int boardWidth;
    /**
     * Set only on a confirmed exit, which makes onPause and autoSave return early.
     */
    private boolean exiting;
    /**
     * Guards parseMatrixMode so the saved matrix is checked only once.
     */
    private boolean matrixParsed;

    enum DialogType {
	REWARD, REPLAY, EXIT_GAME
    }

    @SuppressLint("StaticFieldLeak")
    class CountdownTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Cleared by stopCountdown, which both ends the loop and stops onPostExecute from calling
	 * onGameOver.
	 */
	private boolean running = true;
	private int remainingTime;

	CountdownTask(int time) {
	    remainingTime = time;
	}

	@Override
	protected Void doInBackground(Void... voids) {
            // The loop also ends once the time goes below 0. For example, a start of 9 publishes
            // 6, 3, 0 and -3 and then stops after about 1.2 seconds.
            while (running && remainingTime >= 0) {
		SystemClock.sleep(300L);
		// The decrement and publish happen together, so the value sent is the new remaining time.
		publishProgress(remainingTime -= 3);
            }
	    return null;
	}

	void stopCountdown() {
	    running = false;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
	    super.onPostExecute(aVoid);
            // Game over fires only when the countdown ran out, not when it was stopped by pause,
            // restart or destroy.
            if (running) {
		onGameOver();
            }
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
            if (progressBar != null) {
		// The final step can be negative, as in the -3 above, so it is shown as 0.
		progressBar.setProgress(values[0] >= 0 ? values[0] : 0);
            }
	}
    }
}
