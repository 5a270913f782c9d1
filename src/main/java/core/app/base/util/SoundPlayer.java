/*
 * Plays a raw resource once through a new MediaPlayer and reports the outcome to an optional
 * callback. Each player releases itself on completion or on error, so nothing is kept between
 * calls.
 */
package core.app.base.util;

import android.media.MediaPlayer;

import androidx.core.util.Consumer;

import core.base.tool.util.AppContextHolder;

/**
 * Plays a short raw sound (the listening cues).
 */
public class SoundPlayer {

    public static void play(int rawRes) {
        playThen(rawRes, null);
    }

    /**
     * Plays the sound, then tells whether it played through (false when it could not be played).
     */
    public static void playThen(int rawRes, final Consumer<Boolean> then) {
        MediaPlayer player;
        try {
            // create returns null when the sound cannot be prepared, and runtime exceptions are
            // treated the same way.
            player = MediaPlayer.create(AppContextHolder.getContext(), rawRes);
        } catch (RuntimeException e) {
            player = null;
        }
        if (player == null) {
            if (then != null) {
                // Failure to create is reported at once on the caller's thread; success or a
                // playback error is reported later through the listeners.
                then.accept(false);
            }
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if (then != null) {
                    then.accept(true);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                if (then != null) {
                    then.accept(false);
                }
                // Returning true marks the error as handled, so the completion listener does not
                // also run and release the player a second time.
                return true;
            }
        });
        player.start();
    }
}
