/*
 * Stand-in for the ByteDance app-log SDK's entry point (obfuscated name a). Nothing is sent
 * anywhere: once initialised with a config it records each event it is given, in order; events
 * before init are dropped, as the SDK would have nowhere to send them.
 */
package e.c.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each event after init in an in-memory list and logs it, sending nothing, whereas the real
 * app-log SDK reports events to its server.
 */
public class a {

    private static n config;
    private static Boolean globalSwitch;
    private static final List<String> EVENTS = new ArrayList<>();

    public static synchronized void N(Context context, n initConfig) {
        config = initConfig;
        Log.d("AppLog", "init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static synchronized void G0(Boolean enabled) {
        globalSwitch = enabled;
    }

    public static synchronized void a0(String event) {
        if (config == null) {
            Log.d("AppLog", "not initialised, dropped " + event);
            return;
        }
        EVENTS.add(event);
        Log.d("AppLog", "event " + event);
    }

    /**
     * The events recorded since the process started.
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
