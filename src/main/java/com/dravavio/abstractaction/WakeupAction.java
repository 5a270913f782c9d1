/*
 * Connects a wake-word engine to the event bus under the WAKEUP ability. START_WAKEUP and
 * STOP_WAKEUP control the engine, WAKEUP_EXTERNAL_AUDIO_STREAM returns an OutputStream for feeding
 * it audio, and any other event returns null.
 */
package com.dravavio.abstractaction;

import lib.sdk.action.BaseAction;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;
import app.api.ApiError;

import java.io.OutputStream;

public abstract class WakeupAction extends BaseAction {

    @Override
    public String[] getAbility() {
        return new String[]{EventType.WAKEUP};
    }

    @Override
    public Object onEvent(String event, Object data, String signature) {
        if (EventType.START_WAKEUP.equals(event)) {
            start();
        } else if (EventType.STOP_WAKEUP.equals(event)) {
            stop();
        } else if (EventType.WAKEUP_EXTERNAL_AUDIO_STREAM.equals(event)) {
            return getExternalAudioStream();
        }
        return null;
    }

    public abstract void start();

    public abstract void stop();

    public abstract OutputStream getExternalAudioStream();

    public void dispatchOnWake(String word) {
        // Posts the detected word under WAKEUP and this action's name. No signature is involved,
        // so each wake is posted on its own and nothing is finished.
        EventBus.getInstance().post(EventType.WAKEUP, getName(), EventType.WAKE, word);
    }

    public void dispatchOnError(ApiError apiError) {
        EventBus.getInstance().post(EventType.WAKEUP, getName(), EventType.ERROR, apiError);
    }
}
