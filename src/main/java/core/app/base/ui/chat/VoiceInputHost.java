/*
 * Holds only the callback that a screen accepting voice input implements; the class itself cannot
 * be instantiated.
 */
package core.app.base.ui.chat;

/**
 * 能接受语音输入的界面。
 */
public final class VoiceInputHost {

    private VoiceInputHost() {
    }

    public interface Callback {
        /** Starts voice input as a tap on the voice button would. */
        void triggerVoiceInput();
    }
}
