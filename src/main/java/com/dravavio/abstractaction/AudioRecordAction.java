/*
 * Connects an audio recorder to the event bus under the RECORD ability. START_RECORD and
 * STOP_RECORD call start and stop, and AUDIO_STREAM returns the recorder's InputStream as the
 * event result. Errors are posted under RECORD and this action's name, with no signature and no
 * finish.
 */
package com.dravavio.abstractaction;

import lib.sdk.action.BaseAction;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;
import app.api.ApiError;

import java.io.InputStream;

public abstract class AudioRecordAction extends BaseAction {

    @Override
    public String[] getAbility() {
        return new String[]{EventType.RECORD};
    }

    @Override
    public Object onEvent(String event, Object data, String signature) {
        if (EventType.START_RECORD.equals(event)) {
            start();
        } else if (EventType.STOP_RECORD.equals(event)) {
            stop();
        } else if (EventType.AUDIO_STREAM.equals(event)) {
            return getAudioStream();
        }
        return null;
    }

    public abstract void start();

    public abstract void stop();

    public abstract InputStream getAudioStream();

    public void dispatchOnError(ApiError apiError) {
        EventBus.getInstance().post(EventType.RECORD, getName(), EventType.ERROR, apiError);
    }
}
