/*
 * Plays short game sound effects through one SoundPool built for the activity that creates it. The
 * constructor routes the volume keys to the music stream, builds a pool of at most five
 * simultaneous streams and registers a load listener. It then queues five raw sounds and keeps the
 * id each load returns. play maps a FeedbackType to one of those ids and plays it only when the
 * activity reports sound enabled and a load has completed. release frees the pool when the owner
 * is done with it.
 */
package app.game.support.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.caviarcore.onetclassic.R;

import pikachu.co.dien.connect.animal.classic.activity.BaseGameActivity;

public class GameFeedback {
    public enum FeedbackType {
        CLICK, RIGHT, WRONG, NEXT_GAME, GAME_OVER
    }

    private BaseGameActivity activity;
    private SoundPool pool;
    private int clickSoundId;
    private int rightSoundId;
    private int wrongSoundId;
    private int nextGameSoundId;
    private int gameOverSoundId;
    private boolean loaded = false;

    public GameFeedback(BaseGameActivity activity) {
        this.activity = activity;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setAudioAttributes(attributes)
                    .setMaxStreams(5);
            pool = builder.build();
        } else {
            pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // Registered before loadSounds so that no completion callback is missed. Any callback sets
        // the single shared flag, whatever its sampleId or status.
        pool.setOnLoadCompleteListener((soundPool, sampleId, status) -> loaded = true);
        loadSounds();
    }

    private void playSound(int soundId) {
        if (loaded) {
            // Plays at full volume on both channels, with priority 1, loop 0 so the sound plays
            // once, and normal rate 1.
            pool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    private void loadSounds() {
        clickSoundId = pool.load(activity, R.raw.click, 1);
        rightSoundId = pool.load(activity, R.raw.right, 1);
        wrongSoundId = pool.load(activity, R.raw.wrong, 1);
        nextGameSoundId = pool.load(activity, R.raw.next_game, 1);
        gameOverSoundId = pool.load(activity, R.raw.game_over, 1);
    }

    public void release() {
        pool.release();
    }

    public void play(FeedbackType type) {
        // No sound at all while activity.isSoundEnabled() returns false.
        if (!activity.isSoundEnabled()) return;
        int soundId;
        switch (type) {
            case CLICK:
                soundId = clickSoundId;
                break;
            case RIGHT:
                soundId = rightSoundId;
                break;
            case WRONG:
                soundId = wrongSoundId;
                break;
            case NEXT_GAME:
                soundId = nextGameSoundId;
                break;
            case GAME_OVER:
                soundId = gameOverSoundId;
                break;
            default:
                // None of the five current values reaches this, but Java needs it so that soundId
                // is definitely assigned before use.
                return;
        }
        playSound(soundId);
    }
}
