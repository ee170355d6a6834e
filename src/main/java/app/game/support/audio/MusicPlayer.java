/*
 * Wraps one looping MediaPlayer for background music, which is created only when
 * StartActivity.isVN is true. Otherwise, or when MediaPlayer.create returns null, every method
 * does nothing and isPlaying is false. Exceptions from creation and from each playback call are
 * reported to CrashReporter instead of being thrown.
 */
package app.game.support.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.caviarcore.onetclassic.R;

import app.game.support.CrashReporter;

import pikachu.co.dien.connect.animal.classic.activity.StartActivity;

public class MusicPlayer {
    private MediaPlayer player;

    public MusicPlayer(Context context) {
        try {
            if (StartActivity.isVN) {
                player = MediaPlayer.create(context, R.raw.music);
            }
            if (player != null) {
                player.setLooping(true);
                player.setVolume(1f, 1f);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Decides from isPlaying, so with no player it calls start, which then does nothing.
     */
    public void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null) {
            try {
                player.pause();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    public void start() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Frees the MediaPlayer's resources. An exception from the release call is logged, not
     * rethrown.
     */
    public void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }
}
