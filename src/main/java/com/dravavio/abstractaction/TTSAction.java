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
            // For START_SYNTHESIS, data must be the text as a String. The signature becomes life,
            // which the result or error dispatch must be given.
            start((String) data, signature);
        } else if (EventType.STOP_SYNTHESIS.equals(event)) {
            stop();
        }
        return null;
    }

    public abstract void stop();

    public abstract void start(String tos, String life);

    /**
     * Posts, then finishes life. The error path does the same.
     */
    public void dispatchOnSynthesisResult(String life, String result) {
        EventBus.getInstance().post(life, EventType.SYNTHESIS_RESULT, result);
        EventBus.getInstance().finish(life);
    }

    public void dispatchOnSynthesisError(String life, ApiError apiError) {
        EventBus.getInstance().post(life, EventType.ERROR, apiError);
        EventBus.getInstance().finish(life);
    }
}
