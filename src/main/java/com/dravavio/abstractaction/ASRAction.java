/*
 * Connects a speech-recognition engine to the event bus. onEvent turns START, SUB, STOP and
 * EXTERNAL_AUDIO_STREAM into calls on the abstract methods and ignores the data argument for all
 * four. Only EXTERNAL_AUDIO_STREAM returns a value, and every other event, including unknown ones,
 * returns null. Of the four, only START receives the request's signature, so a subclass must keep
 * it from start and pass it to each dispatch helper.
 */
package com.dravavio.abstractaction;

import lib.sdk.action.BaseAction;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;
import app.api.ApiError;

import java.io.OutputStream;

/**
 * Routes speech-recognition bus events to the abstract methods. The dispatch helpers post results
 * back under the signature passed to start.
 */
public abstract class ASRAction extends BaseAction {

    @Override
    public String[] getAbility() {
        return new String[]{EventType.ASR};
    }

    @Override
    public Object onEvent(String event, Object data, String signature) {
        if (EventType.START.equals(event)) {
            // This signature is the only link between the request and the later results. Neither
            // SUB nor STOP gets it, so the subclass must store it here.
            start(signature);
        } else if (EventType.SUB.equals(event)) {
            sub();
        } else if (EventType.STOP.equals(event)) {
            stop();
        } else if (EventType.EXTERNAL_AUDIO_STREAM.equals(event)) {
            // The engine's OutputStream becomes the return value of onEvent, so the caller of the
            // bus gets a stream it can write audio into.
            return getExternalAudioStream();
        }
        return null;
    }

    public abstract void start(String signature);

    public abstract void stop();

    public abstract void sub();

    public abstract OutputStream getExternalAudioStream();

    /**
     * The result is posted before finish(signature). Results and errors call finish, while begin, end,
     * partial and volume updates do not.
     */
    public void dispatchOnRecognizeResult(String signature, String resultJson) {
        EventBus.getInstance().post(signature, EventType.RESULT, resultJson);
        EventBus.getInstance().finish(signature);
    }

    public void dispatchOnSpeechBegin(String signature) {
        EventBus.getInstance().post(signature, EventType.BEGIN, null);
    }

    public void dispatchOnSpeechEnd(String signature) {
        EventBus.getInstance().post(signature, EventType.END, null);
    }

    public void dispatchOnRecognizeError(String signature, ApiError apiError) {
        // ERROR uses the same post-then-finish order as the result path, so a recognition request
        // is finished whether it succeeds or fails.
        EventBus.getInstance().post(signature, EventType.ERROR, apiError);
        EventBus.getInstance().finish(signature);
    }

    public void dispatchOnRecognizePartial(String signature, String partialJson) {
        EventBus.getInstance().post(signature, EventType.PARTIAL, partialJson);
    }

    public void dispatchOnVolume(String signature, int volume) {
        // The int volume is boxed to an Integer when it is posted.
        EventBus.getInstance().post(signature, EventType.VOLUME, volume);
    }
}
