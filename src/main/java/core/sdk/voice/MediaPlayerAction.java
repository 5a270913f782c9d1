/*
 * Plays one audio source at a time through a single MediaPlayer. setUrl replaces any current
 * player and starts asynchronous preparation, and the player's callbacks are turned into the base
 * class's dispatch calls for prepared, state change, begin, complete, buffering and error. The
 * control methods and the callbacks share the fields player, prepared and startWhenPrepared, and
 * release() resets all three together. A start() that arrives before preparation ends is
 * remembered and run from onPrepared.
 */
package core.sdk.voice;

import android.media.MediaPlayer;

import com.dravavio.abstractaction.AudioPlayAction;

import app.api.ApiError;

/**
 * Plays a line's audio (a URL or a file path) with Android's MediaPlayer, one at a time.
 */
public class MediaPlayerAction extends AudioPlayAction {

    /**
     * The only live player. Callbacks compare their player against it, so events from a replaced
     * or released player are ignored.
     */
    private MediaPlayer player;
    private boolean prepared;
    /**
     * Set when start() arrives before preparation is done. Both pause and release clear it, so a
     * later onPrepared does not begin playback against the caller's wish.
     */
    private boolean startWhenPrepared;

    @Override
    public void setUrl(String url) {
        // Drops the previous player and its flags first, so after a second setUrl only the newest
        // source can report.
        release();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A player released by a later setUrl or by stop may still deliver this callback.
                // It no longer equals player, so it is skipped.
                if (p != player) {
                    return;
                }
                prepared = true;
                dispatchOnPrepared(p.getDuration());
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    dispatchOnStateChanged("completed");
                    dispatchOnPlayComplete();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    // Releasing first leaves no player, so start, pause and seekTo do nothing
                    // until the next setUrl.
                    release();
                    dispatchOnError(new ApiError("播放失败 " + what + "/" + extra, String.valueOf(what), getName(), String.valueOf(extra)));
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                dispatchOnBufferingProgress(percent);
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            dispatchOnError(new ApiError("无法播放 " + url, "-1", getName(), null));
        }
    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }
        // Before preparation, starting is only recorded; onPrepared calls start() again once
        // prepared is true.
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        player.start();
        dispatchOnStateChanged("playing");
        dispatchOnPlayBegin();
    }

    @Override
    public void stop() {
        if (player != null) {
            release();
            dispatchOnStateChanged("stopped");
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        // prepared is only true while player is non-null, so this check also keeps isPlaying() off
        // a null player.
        if (prepared && player.isPlaying()) {
            player.pause();
            dispatchOnStateChanged("paused");
        }
    }

    @Override
    public void seekTo(long position) {
        if (prepared) {
            // MediaPlayer.seekTo takes an int of milliseconds, so the position is narrowed here.
            player.seekTo((int) position);
            dispatchOnPlayingProgress(position);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }
}
