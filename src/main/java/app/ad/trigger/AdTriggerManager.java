/*
 * A static event bus fed by intercepted dialogue replies. TriggerHandler.handle parses the reply's
 * data JSON and calls raise once for each named command. raise copies that name's listener list
 * under the class lock, then calls each listener outside the lock. register, unregister and raise
 * share the LISTENERS map and the same class lock. A listener gets the command's data as a number,
 * a string, null, or JSON text for objects and arrays.
 */
package app.ad.trigger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.DialogResult;
import core.sdk.voice.AnalyticsTracker;

/**
 * Turns the commands a reply carries into named events. A reply's data may hold
 * "commands": [{"name": ..., "data": ...}]; each goes to the listeners registered for its name,
 * with its data (a number, a string, or an object's JSON text).
 */
public class AdTriggerManager {

    public interface AdEventListener<T> {
        void onEvent(String eventKey, T data);
    }

    public static final TriggerHandler triggerHandler = new TriggerHandler();

    /**
     * Keyed by event name. A list is created on the first register for a name and stays in the map
     * even after unregister empties it.
     */
    private static final Map<String, List<AdEventListener>> LISTENERS = new HashMap<>();

    public static synchronized void register(String eventKey, AdEventListener listener) {
        List<AdEventListener> list = LISTENERS.get(eventKey);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(eventKey, list);
        }
        // A listener already in the list (by equals) is not added twice, so it is called once per
        // event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static synchronized void unregister(String eventKey, AdEventListener listener) {
        List<AdEventListener> list = LISTENERS.get(eventKey);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static void raise(String eventKey, Object data) {
        List<AdEventListener> list;
        synchronized (AdTriggerManager.class) {
            // The copy lets listeners register or unregister during dispatch without a
            // ConcurrentModificationException, and the callbacks run without holding the lock.
            list = LISTENERS.containsKey(eventKey) ? new ArrayList<>(LISTENERS.get(eventKey)) : new ArrayList<AdEventListener>();
        }
        for (AdEventListener listener : list) {
            listener.onEvent(eventKey, data);
        }
    }

    public static class TriggerHandler {

        /**
         * Raises the events of the commands in an intercepted reply.
         */
        public void handle(AnalyticsTracker.ResultType type, Map<AnalyticsTracker.ResultType, Object> data) {
            Object result = data.get(type);
            // Only a DialogResult with data is read; any other result, or no entry for type, ends
            // here.
            if (!(result instanceof DialogResult) || ((DialogResult) result).getData() == null) {
                return;
            }
            JSONArray commands;
            try {
                commands = new JSONObject(((DialogResult) result).getData()).optJSONArray("commands");
            } catch (JSONException e) {
                return;
            }
            for (int i = 0; commands != null && i < commands.length(); i++) {
                JSONObject command = commands.optJSONObject(i);
                // Entries that are not objects, and commands without a name, are skipped.
                if (command == null || command.optString("name").isEmpty()) {
                    continue;
                }
                Object value = command.opt("data");
                // JSON null becomes Java null. For example, {"name":"x","data":{"a":1}} raises "x"
                // with the text {"a":1}.
                if (value == JSONObject.NULL) {
                    value = null;
                } else if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = value.toString();
                }
                raise(command.optString("name"), value);
            }
        }
    }
}
