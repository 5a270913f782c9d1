package com.dravavio.abstractaction;

import lib.sdk.action.BaseAction;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;
import app.api.ApiError;

import java.io.OutputStream;

/**
 * Routes speech-recognition bus events to the abstract methods. The dispatch helpers post results
 * back under the signature passed to start, here called life.
 */
public abstract class ASRAction extends BaseAction {

    @Override
    public String[] getAbility() {
        return new String[]{EventType.ABILITY};
    }

    @Override
    public Object onEvent(String event, Object data, String signature) {
        if (EventType.START.equals(event)) {
            start(signature);
        } else if (EventType.SUB.equals(event)) {
            sub();
        } else if (EventType.STOP.equals(event)) {
            stop();
        } else if (EventType.EXTERNAL_AUDIO_STREAM.equals(event)) {
            // Only this event returns a value. Every other event, including unknown ones, returns
            // null.
            return getExternalAudioStream();
        }
        return null;
    }

    public abstract void start(String life);

    public abstract void stop();

    public abstract void sub();

    public abstract OutputStream getExternalAudioStream();

    /**
     * The result is posted before finish(life). Results and errors call finish, while begin, end,
     * partial and volume updates do not.
     */
    public void dispatchOnRecognizeResult(String life, String resultJson) {
        EventBus.getInstance().post(life, EventType.RESULT, resultJson);
        EventBus.getInstance().finish(life);
    }

    public void dispatchOnSpeechBegin(String life) {
        EventBus.getInstance().post(life, EventType.BEGIN, null);
    }

    public void dispatchOnSpeechEnd(String life) {
        EventBus.getInstance().post(life, EventType.END, null);
    }

    public void dispatchOnRecognizeError(String life, ApiError apiError) {
        EventBus.getInstance().post(life, EventType.ERROR, apiError);
        EventBus.getInstance().finish(life);
    }

    public void dispatchOnRecognizePartial(String life, String partialJson) {
        EventBus.getInstance().post(life, EventType.PARTIAL, partialJson);
    }

    public void dispatchOnVolume(String life, int volume) {
        EventBus.getInstance().post(life, EventType.VOLUME, volume);
    }
}
