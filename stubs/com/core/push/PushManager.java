/*
 * Stand-in for the push service's registration: there is no push service behind it, so the
 * device's push id is one made for this install on first use and kept until the app is removed.
 */
package com.core.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import core.base.tool.util.AppContextHolder;

public class PushManager {

    public static final PushManager instance = new PushManager();

    private String pushId;

    private PushManager() {
    }

    public synchronized String getPushId() {
        if (pushId == null) {
            SharedPreferences preferences = AppContextHolder.getContext()
                    .getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
            pushId = preferences.getString("pushId", null);
            if (pushId == null) {
                pushId = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("pushId", pushId).apply();
            }
        }
        return pushId;
    }
}
