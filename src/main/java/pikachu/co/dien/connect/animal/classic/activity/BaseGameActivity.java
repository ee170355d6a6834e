/*
 * Shared base for game screens. It adds the board, layout, audio and feedback references that
 * subclasses fill in, on top of the ad handling in BaseAdActivity. The continuing, sound and
 * board-container methods return fixed defaults that subclasses can override.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.annotation.SuppressLint;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.game.support.audio.GameFeedback;
import app.game.support.audio.MusicPlayer;
import app.board.BoardGeometry;
import app.board.BoardView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class BaseGameActivity extends BaseAdActivity {
    protected RelativeLayout rootLayout, boardLayout;
    protected ProgressBar progressBar;
    protected ImageView backgroundView;
    protected ImageView soundButton;
    protected ImageView effectButton;
    protected BoardView board;
    protected BoardGeometry boardGeometry;
    protected GameFeedback feedback;
    protected MusicPlayer soundPlayer;
    protected boolean musicPaused = false;
    /**
     * Starts empty and non-null, so callers can add URLs without a null check.
     */
    protected List<String> backgroundUrls = new ArrayList<>();

    /**
     * Returns rootLayout, not boardLayout.
     */
    public RelativeLayout getBoardContainer() {
        return rootLayout;
    }

    public void setContinuing(boolean continuing) {

    }

    public boolean isContinuing() {
        return false;
    }

    public boolean isSoundEnabled() {
        return true;
    }

    /**
     * Plays feedback for the event through feedback, which must be assigned before this is called.
     */
    public void showFeedback(GameFeedback.FeedbackType event) {
        feedback.play(event);
    }
}
