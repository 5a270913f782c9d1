/*
 * Stand-in for Kuaishou's Turbo attribution SDK. Nothing is sent anywhere: once initialised it
 * records the events it is given ("app_active" for onAppActive, "key_path:<name>" for a key-path
 * report); events before init are dropped.
 */
package com.kwai.monitor.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {

    private static TurboConfig config;
    private static final List<String> EVENTS = new ArrayList<>();

    public static synchronized void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.d("TurboAgent", "init appId=" + turboConfig.appId + " channel=" + turboConfig.appChannel);
    }

    public static void onAppActive() {
        record("app_active");
    }

    public static void reportKeyPathOptimization(String name) {
        record("key_path:" + name);
    }

    private static synchronized void record(String event) {
        if (config == null) {
            Log.d("TurboAgent", "not initialised, dropped " + event);
            return;
        }
        EVENTS.add(event);
        if (config.enableDebug) {
            Log.d("TurboAgent", "event " + event);
        }
    }

    /**
     * The events recorded since the process started.
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
