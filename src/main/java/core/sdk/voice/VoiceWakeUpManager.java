/*
 * A singleton that subscribes once, in its constructor, to the events actions post under the
 * wakeup ability. It passes each wake (with its text) or error on to every registered page
 * listener. start() asks the wakeup action to begin, and active keeps it from asking twice. An
 * error event clears active, so the next start() asks again.
 */
package core.sdk.voice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiError;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;

/**
 * Runs the wake-word action and tells its listeners (on the main thread) when it wakes.
 */
public class VoiceWakeUpManager {

    private static final VoiceWakeUpManager INSTANCE = new VoiceWakeUpManager();

    /**
     * A copy-on-write list, so a listener may remove itself from inside onWakeUp without breaking
     * the loop that is calling it.
     */
    private final List<VoiceWakeUp.Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean active;

    private final EventBus.Listener wakeup = new EventBus.Listener() {
        @Override
        public void onEvent(String event, Object data) {
            if (EventType.WAKE.equals(event)) {
                for (VoiceWakeUp.Listener l : listeners) {
                    // The event's data is cast to the heard text for WAKE and to an ApiError for
                    // ERROR.
                    l.onWakeUp((String) data);
                }
            } else if (EventType.ERROR.equals(event)) {
                active = false;
                for (VoiceWakeUp.Listener l : listeners) {
                    l.onError((ApiError) data);
                }
            }
        }
    };

    public static VoiceWakeUpManager getInstance() {
        return INSTANCE;
    }

    private VoiceWakeUpManager() {
        EventBus.getInstance().addListener(EventType.WAKEUP, wakeup);
    }

    public void addListener(VoiceWakeUp.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VoiceWakeUp.Listener listener) {
        listeners.remove(listener);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Starts listening for the wake word (again after an error).
     */
    public void start() {
        if (!active) {
            active = true;
            EventBus.getInstance().send(EventType.WAKEUP, EventType.START_WAKEUP, null, null);
        }
    }
}
