/*
 * Tracks one static voice state (idle, listening or playing) and ties audio focus to it. Each
 * notify method sets the state and requests focus. The matching detach gives focus up only if the
 * state is still its own, so detachListen called after playback has begun leaves the playing focus
 * in place.
 */
package core.app.base.util;

import android.content.Context;
import android.media.AudioManager;

import app.upgrade.core.AudioFocusManager;
import core.base.tool.util.AppContextHolder;

/**
 * Whether the voice is listening or playing, holding the audio focus for it, and whether it can
 * listen at all (not while a call has the audio).
 */
public class VoiceStateHelper {

    private static final int NONE = 0;
    private static final int LISTEN = 1;
    private static final int PLAY = 2;
    private static int state = NONE;

    public static boolean isReady() {
        AudioManager audio = (AudioManager) AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Any mode besides normal, such as in a call or ringing, counts as not ready to listen.
        return audio.getMode() == AudioManager.MODE_NORMAL;
    }

    /**
     * The voice listens: others keep quiet meanwhile.
     */
    public static void notifyListenState(Context context) {
        state = LISTEN;
        // Exclusive transient focus asks other audio to stay silent while listening; playing an
        // answer asks for plain transient focus.
        AudioFocusManager.getInstance().request(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
    }

    /**
     * The voice plays an answer.
     */
    public static void notifyPlayState(Context context) {
        state = PLAY;
        AudioFocusManager.getInstance().request(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void detachListen() {
        detach(LISTEN);
    }

    public static void detachPlay() {
        detach(PLAY);
    }

    private static void detach(int from) {
        // A detach for a state that is no longer current changes nothing and keeps the focus.
        if (state == from) {
            state = NONE;
            AudioFocusManager.getInstance().abandon(AppContextHolder.getContext());
        }
    }
}
