package com.dravavio.abstractaction;

import lib.sdk.action.BaseAction;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;
import app.api.ApiError;

public abstract class TTSAction extends BaseAction {

    @Override
    public String[] getAbility() {
        return new String[]{EventType.TTS};
    }


    @Override
    public Object onEvent(String event, Object data, String signature) {
        if (EventType.START_SYNTHESIS.equals(event)) {
            // For START_SYNTHESIS, data must be the text as a String. The result or error
            // dispatch must be given the signature.
            start((String) data, signature);
        } else if (EventType.STOP_SYNTHESIS.equals(event)) {
            stop();
        }
        return null;
    }

    public abstract void stop();

    public abstract void start(String text, String signature);

    /**
     * Posts, then finishes the signature. The error path does the same.
     */
    public void dispatchOnSynthesisResult(String signature, String result) {
        EventBus.getInstance().post(signature, EventType.SYNTHESIS_RESULT, result);
        EventBus.getInstance().finish(signature);
    }

    public void dispatchOnSynthesisError(String signature, ApiError apiError) {
        EventBus.getInstance().post(signature, EventType.ERROR, apiError);
        EventBus.getInstance().finish(signature);
    }
}
