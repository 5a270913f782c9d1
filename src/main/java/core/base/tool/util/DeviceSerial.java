/*
 * Makes a 16-character uppercase hex serial from a random UUID once and keeps it in private
 * preferences. Later calls return the stored value.
 */
package core.base.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceSerial {

    /**
     * A serial for devices that don't give theirs, kept for the life of the install.
     */
    public static String generate() {
        SharedPreferences preferences = AppContextHolder.getContext()
                .getSharedPreferences("device_serial", Context.MODE_PRIVATE);
        String serial = preferences.getString("serial", null);
        if (serial == null) {
            // A UUID without dashes is 32 hex digits, and the first 16 are kept; apply writes in
            // the background.
            serial = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            preferences.edit().putString("serial", serial).apply();
        }
        return serial;
    }
}
