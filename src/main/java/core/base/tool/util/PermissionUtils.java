/*
 * Each request holds group names and a callback. start collects the raw permissions still missing
 * and either answers at once or opens a transparent activity to ask the system. When the result
 * comes back, report sorts each group by its current grant and rationale state. A name that is not
 * one of the known groups is used directly as a permission name.
 */
package core.base.tool.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.utils.UtilsTransActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the system for permission groups by name ("PHONE", "MICROPHONE", "LOCATION") and reports
 * back group names: onGranted when every group is granted, onDenied with the denied and the
 * never-ask groups otherwise.
 */
public class PermissionUtils {

    public interface Callback {
        void onGranted(@NonNull List<String> grantedList);

        void onDenied(@NonNull List<String> deniedList, @NonNull List<String> notAskList);
    }

    /**
     * The groups are kept in insertion order, and each group name maps to the permissions it
     * covers.
     */
    private static final Map<String, String[]> GROUPS = new LinkedHashMap<>();

    static {
        GROUPS.put("PHONE", new String[]{Manifest.permission.READ_PHONE_STATE});
        GROUPS.put("MICROPHONE", new String[]{Manifest.permission.RECORD_AUDIO});
        GROUPS.put("LOCATION", new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    private final List<String> groups;
    private Callback callback;

    private PermissionUtils(String... groups) {
        // The list is a fixed-size view over the given names.
        this.groups = Arrays.asList(groups);
    }

    public static PermissionUtils request(String... groups) {
        return new PermissionUtils(groups);
    }

    public PermissionUtils setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public static boolean isGranted(String... groups) {
        for (String group : groups) {
            for (String permission : permissionsOf(group)) {
                // A group counts as granted only when every one of its permissions is.
                if (AppContextHolder.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Answers at once when everything is granted; otherwise a transparent activity asks the
     * system and the answer comes on the main thread.
     */
    public void start() {
        final List<String> missing = new ArrayList<>();
        for (String group : groups) {
            for (String permission : permissionsOf(group)) {
                if (AppContextHolder.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // Only the missing raw permissions are requested, so a half-granted group asks
                    // just for the rest.
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                // When nothing is missing, every requested group is reported as granted.
                callback.onGranted(new ArrayList<>(groups));
            }
            return;
        }
        // The callback is captured now, so a later setCallback does not change who hears this
        // request's answer.
        final Callback answer = callback;
        ThreadUtils.runOnUiThread(() -> UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
            @Override
            public void onCreated(@NonNull UtilsTransActivity activity, Bundle savedInstanceState) {
                super.onCreated(activity, savedInstanceState);
                // The request code is fixed at 1, and the result handler does not check it.
                activity.requestPermissions(missing.toArray(new String[0]), 1);
            }

            @Override
            public void onRequestPermissionsResult(@NonNull UtilsTransActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // The transparent activity is finished first and then used to read the final
                // permission state.
                activity.finish();
                report(activity, answer);
            }
        }));
    }

    private void report(Activity activity, Callback answer) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> notAsk = new ArrayList<>();
        for (String group : groups) {
            String state = "granted";
            for (String permission : permissionsOf(group)) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // A group is "denied" if any missing permission still allows asking again. It
                    // is "notAsk" only if every missing permission is blocked from asking. For
                    // example, LOCATION with fine denied but askable and coarse blocked ends up
                    // denied.
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        state = "denied";
                    } else if (!state.equals("denied")) {
                        state = "notAsk";
                    }
                }
            }
            (state.equals("granted") ? granted : state.equals("denied") ? denied : notAsk).add(group);
        }
        if (answer == null) {
            return;
        }
        // onGranted fires only when no group is denied or never-ask; otherwise both lists go to
        // onDenied.
        if (denied.isEmpty() && notAsk.isEmpty()) {
            answer.onGranted(granted);
        } else {
            answer.onDenied(denied, notAsk);
        }
    }

    private static String[] permissionsOf(String group) {
        String[] permissions = GROUPS.get(group);
        // An unknown name is treated as a single raw permission, so a full permission string works
        // as its own group.
        return permissions != null ? permissions : new String[]{group};
    }
}
