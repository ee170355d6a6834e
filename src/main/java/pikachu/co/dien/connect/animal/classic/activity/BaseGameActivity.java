package pikachu.co.dien.connect.animal.classic.activity;

import android.annotation.SuppressLint;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.game.support.audio.GameFeedback;
import app.game.support.audio.MusicPlayer;
import app.board.BoardGeometry;
import app.board.BoardView;
import app.game.support.ConnectivityActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class BaseGameActivity extends ConnectivityActivity {
    protected RelativeLayout rootLayout, contentLayout;
    protected ProgressBar progressBar;
    protected ImageView firstImage;
    protected ImageView secondImage;
    protected ImageView thirdImage;
    protected BoardView gameState;
    protected BoardGeometry boardRenderer;
    protected GameFeedback adLoader;
    protected MusicPlayer adListener;
    protected boolean loading = false;
    protected List<String> history = new ArrayList<>();

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public void onLoadingChanged(boolean isLoading) {

    }

    public boolean isAdBlocked() {
        return false;
    }

    public boolean isAdAllowed() {
        return true;
    }

    /**
     * Plays feedback for the event through adLoader, which must be assigned before this is called.
     */
    public void loadAdRequest(GameFeedback.FeedbackType event) {
        adLoader.play(event);
    }
}
