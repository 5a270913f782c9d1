/*
 * Connects a natural-language-understanding engine to the event bus. START_UNDERSTAND unpacks a
 * query and a slot map from data and starts understanding under the request's signature, and
 * STOP_UNDERSTAND stops it. The result or error is posted back under that signature.
 */
package com.dravavio.abstractaction;

import lib.sdk.action.BaseAction;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;
import app.api.ApiError;
import app.api.DialogResult;

import java.lang.reflect.Array;
import java.util.Map;

public abstract class NLUAction extends BaseAction {

    @Override
    public String[] getAbility() {
        return new String[]{EventType.NLU};
    }

    @Override
    public Object onEvent(String event, Object data, String signature) {
        if (EventType.START_UNDERSTAND.equals(event)) {
            // data must be an array holding the query String at index 0 and the slot Map at index
            // 1. Array.get throws IllegalArgumentException if data is not an array, and
            // ArrayIndexOutOfBoundsException if the array has fewer than two elements.
            startUnderstandByText((String) Array.get(data, 0), (Map<String, String>) Array.get(data, 1), signature);
        } else if (EventType.STOP_UNDERSTAND.equals(event)) {
            stopUnderstand();
        }
        return null;
    }

    public abstract void startUnderstandByText(String query, Map<String, String> slot, String signature);

    public abstract void stopUnderstand();

    /**
     * Both the result and the error are posted before finish(signature). stopUnderstand itself posts
     * nothing.
     */
    public void dispatchOnUnderstandResult(String signature, DialogResult result) {
        EventBus.getInstance().post(signature, EventType.UNDERSTAND_RESULT, result);
        EventBus.getInstance().finish(signature);
    }

    public void dispatchOnUnderstandError(String signature, ApiError apiError) {
        EventBus.getInstance().post(signature, EventType.ERROR, apiError);
        EventBus.getInstance().finish(signature);
    }
}
