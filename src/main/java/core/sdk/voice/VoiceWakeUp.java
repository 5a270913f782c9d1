/*
 * Callbacks a page registers with VoiceWakeUpManager to hear wake-ups and wake-up errors.
 */
package core.sdk.voice;

import app.api.ApiError;

/**
 * Wake-up by voice: what a page hears from VoiceWakeUpManager.
 */
public interface VoiceWakeUp {

    interface Listener {
        void onWakeUp(String text);

        void onError(ApiError error);
    }
}
