/*
 * Maps a PermissionUtils outcome onto a PermissionTask's Integer result, using the codes
 * LaunchActivity checks. The result is 1 when all requested permissions are granted, -1 when any
 * was plainly denied, and 0 when the only refusals are ones the system will no longer ask about.
 */
package com.renberia.app.module;

import androidx.annotation.NonNull;

import core.base.tool.util.PermissionUtils;

import java.util.List;

public class PermissionCallback implements PermissionUtils.Callback {

    public final PermissionTask task;
    public final List<String> requested;

    public PermissionCallback(final PermissionTask task, final List<String> requested) {
        this.task = task;
        this.requested = requested;
    }

    @Override
    public void onGranted(@NonNull List<String> grantedList) {
        dispatchResult(1, grantedList);
    }

    @Override
    public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> notAskList) {
        // Plain denials take precedence: with one denied and one not-ask permission, the result is
        // -1.
        if (deniedList.size() > 0) {
            dispatchResult(-1, deniedList);
        } else {
            dispatchResult(0, notAskList);
        }
    }

    public void dispatchResult(int outcome, List<String> result) {
        if (outcome == 1) {
            // Success is reported only once every requested permission is granted.
            if (result.size() == requested.size()) {
                task.setResult(1);
            } else {
                task.setResult(-1);
            }
        } else {
            task.setResult(outcome);
        }
    }
}
