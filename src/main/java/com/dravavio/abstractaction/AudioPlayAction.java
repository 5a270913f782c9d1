/*
 * Connects a media player to the event bus under the PLAY ability. onEvent casts data according to
 * the event: SET_URL expects a String URL and SEEK_TO a Long position, while START_PLAY, PAUSE and
 * STOP_PLAY ignore data, and every event returns null. The dispatch helpers post under the PLAY
 * ability and this action's name instead of a per-request signature, and none of them calls
 * finish.
 */
package com.dravavio.abstractaction;

import lib.sdk.action.BaseAction;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;
import app.api.ApiError;

public abstract class AudioPlayAction extends BaseAction {

    @Override
    public String[] getAbility() {
        return new String[]{EventType.PLAY};
    }


    @Override
    public Object onEvent(String event, Object data, String signature) {
        if (EventType.SET_URL.equals(event)) {
            setUrl((String) data);
        } else if (EventType.START_PLAY.equals(event)) {
            start();
        } else if (EventType.PAUSE.equals(event)) {
            pause();
        } else if (EventType.STOP_PLAY.equals(event)) {
            stop();
        } else if (EventType.SEEK_TO.equals(event)) {
            // This cast unboxes a Long. Passing an Integer throws ClassCastException, and passing
            // null throws NullPointerException.
            seekTo((long) data);
        }
        return null;
    }

    public abstract void setUrl(String url);

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void seekTo(long position);

    public void dispatchOnStateChanged(String state) {
        EventBus.getInstance().post(EventType.PLAY, getName(), EventType.STATE_CHANGED, state);
    }

    public void dispatchOnError(ApiError apiError) {
        EventBus.getInstance().post(EventType.PLAY, getName(), EventType.ERROR, apiError);
    }

    public void dispatchOnPrepared(long duration) {
        EventBus.getInstance().post(EventType.PLAY, getName(), EventType.PREPARED, duration);
    }

    public void dispatchOnBufferingProgress(float percent) {
        EventBus.getInstance().post(EventType.PLAY, getName(), EventType.BUFFERING_PROGRESS, percent);
    }

    public void dispatchOnPlayingProgress(long position) {
        EventBus.getInstance().post(EventType.PLAY, getName(), EventType.PLAYING_PROGRESS, position);
    }

    public void dispatchOnPlayBegin() {
        EventBus.getInstance().post(EventType.PLAY, getName(), EventType.PLAY_BEGIN, null);
    }

    public void dispatchOnPlayComplete() {
        EventBus.getInstance().post(EventType.PLAY, getName(), EventType.PLAY_COMPLETE, null);
    }
}
