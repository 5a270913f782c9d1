/*
 * Keeps one app-wide focus flag. request and abandon go to AudioManager with a single shared
 * change listener. Every change of the flag, whether from those calls or from the system, reaches
 * the registered listeners once.
 */
package app.upgrade.core;

import android.content.Context;
import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's audio focus: taken while the voice listens or plays, given back after; its listeners
 * hear when the app gains or loses it.
 */
public class AudioFocusManager {

    public interface AudioFocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    private static final AudioFocusManager INSTANCE = new AudioFocusManager();

    /**
     * The list is copy-on-write, so a listener may add or remove listeners from inside
     * onFocusChanged.
     */
    private final List<AudioFocusListener> listeners = new CopyOnWriteArrayList<>();
    private boolean hasFocus;

    /**
     * The same instance is passed to request and to abandon, which is how AudioManager knows which
     * request to drop.
     */
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Gain codes are positive and loss codes negative, including transient and can-duck
            // losses, so any loss clears the flag.
            setFocus(focusChange > 0);
        }
    };

    public static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    public void addListener(AudioFocusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AudioFocusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks for the focus for a while (durationHint: one of AudioManager.AUDIOFOCUS_GAIN_*).
     */
    @SuppressWarnings("deprecation")
    public boolean request(Context context, int durationHint) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only an immediate grant counts, and a failed request sets the flag to false.
        setFocus(audio.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, durationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        return hasFocus;
    }

    @SuppressWarnings("deprecation")
    public void abandon(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus(focusChangeListener);
        setFocus(false);
    }

    private void setFocus(boolean focus) {
        // Listeners hear only real changes, so two granted requests in a row notify them once.
        if (focus != hasFocus) {
            hasFocus = focus;
            for (AudioFocusListener l : listeners) {
                l.onFocusChanged(focus);
            }
        }
    }
}
