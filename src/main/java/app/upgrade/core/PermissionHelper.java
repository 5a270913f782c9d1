/*
 * Picks the picture-read permission that fits the running Android version, asks for it through
 * PermissionUtils, and turns the answer into a single true or false for the caller's Consumer.
 */
package app.upgrade.core;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.util.List;

import core.base.tool.util.PermissionUtils;

/**
 * Asks for the permission to read the user's pictures and reports whether it was granted.
 */
public class PermissionHelper {

    public static void requestPermission(final Consumer<Boolean> callback) {
        // From Android 13 (TIRAMISU) on, READ_MEDIA_IMAGES is the permission for reading pictures,
        // so READ_EXTERNAL_STORAGE is asked only below that level.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        PermissionUtils.request(permission).setCallback(new PermissionUtils.Callback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                callback.accept(true);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> notAskList) {
                // Every denial reports false, including permissions in notAskList, so the caller
                // cannot tell a plain refusal from "don't ask again".
                callback.accept(false);
            }
        }).start();
    }
}
