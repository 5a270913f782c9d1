/*
 * Routes between the engine and actions in two ways. send looks up the action for an ability and
 * calls it directly on the caller's thread. Both post methods hop to the main thread and deliver
 * either to a session's listener, found by signature, or to all listeners of an ability. The three
 * maps are guarded by the bus's monitor, but no action or listener is called while that lock is
 * held.
 */
package lib.sdk.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import core.base.tool.util.ThreadUtils;

/**
 * The action bus. Actions register by ability; the engine opens a signature with a listener and
 * sends events to the action serving an ability under it. Actions post results back under the
 * signature until finish(signature) ends it; actions without a session post under their ability
 * and name to the ability's listeners. Everything posted reaches its listener on the main thread,
 * in the order posted.
 */
public class EventBus {

    public interface Listener {
        void onEvent(String event, Object data);
    }

    private static final EventBus INSTANCE = new EventBus();

    /**
     * One action per ability key; a later register of the same key replaces the earlier action.
     */
    private final Map<String, BaseAction> actions = new HashMap<>();
    /**
     * Open signatures and their listeners. An entry lives from open until close, called directly
     * or through finish.
     */
    private final Map<String, Listener> sessions = new HashMap<>();
    private final Map<String, List<Listener>> abilityListeners = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * The action serves each of its abilities from now on, in place of any earlier one.
     */
    public synchronized void register(BaseAction action) {
        for (String ability : action.getAbility()) {
            actions.put(ability, action);
        }
    }

    /**
     * A new signature whose posts go to the listener until it is finished.
     */
    public synchronized String open(Listener listener) {
        // A random UUID, so signatures from separate opens do not collide in practice.
        String signature = UUID.randomUUID().toString();
        sessions.put(signature, listener);
        return signature;
    }

    /**
     * Hands the event to the action serving the ability and returns its answer (null when no
     * action serves it).
     */
    public Object send(String ability, String event, Object data, String signature) {
        BaseAction action;
        synchronized (this) {
            action = actions.get(ability);
        }
        // The action is called outside the lock, so a slow action does not hold up registration or
        // posting.
        return action == null ? null : action.onEvent(event, data, signature);
    }

    public void post(final String signature, final String event, final Object data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Listener listener;
                synchronized (EventBus.this) {
                    listener = sessions.get(signature);
                }
                // A post to a closed or never-opened signature is dropped silently.
                if (listener != null) {
                    listener.onEvent(event, data);
                }
            }
        });
    }

    public void finish(final String signature) {
        // Closing is queued on the main thread behind earlier posts, so results posted before
        // finish still reach the listener; close drops them instead.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                close(signature);
            }
        });
    }

    /**
     * Ends the signature at once: what is still posted under it goes nowhere.
     */
    public synchronized void close(String signature) {
        if (signature != null) {
            sessions.remove(signature);
        }
    }

    public void post(final String ability, final String name, final String event, final Object data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Listener> listeners;
                synchronized (EventBus.this) {
                    listeners = abilityListeners.get(ability);
                }
                if (listeners != null) {
                    // The copy-on-write list iterates a snapshot, so listeners added while this
                    // loop runs miss the current event.
                    for (Listener listener : listeners) {
                        listener.onEvent(event, data);
                    }
                }
            }
        });
    }

    public synchronized void addListener(String ability, Listener listener) {
        List<Listener> listeners = abilityListeners.get(ability);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            abilityListeners.put(ability, listeners);
        }
        // Adding the same listener twice for an ability keeps one entry, so it hears each event
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
