/*
 * Reads the Android ID from secure settings through the application context; the backup serial is
 * that same ID.
 */
package core.base.tool.util;

import android.provider.Settings;

public class DeviceInfo {

    public static String getDeviceId() {
        return Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Used where the hardware serial is the well-known placeholder value.
     */
    public static String getBackupSerial() {
        return getDeviceId();
    }
}
