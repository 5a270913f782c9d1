/*
 * Requests the phone, microphone and location groups through PermissionUtils. The same list goes
 * to PermissionCallback, which compares the granted count with its size to settle this task's
 * Integer result.
 */
package com.renberia.app.module;

import core.base.tool.util.BackgroundTask;
import core.base.tool.util.ListUtils;
import core.base.tool.util.PermissionUtils;

import java.util.List;

public class PermissionTask extends BackgroundTask<Integer> {

    public final LaunchActivity activity;

    public PermissionTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doInBackground() {
        final List<String> permissionList = ListUtils.asList(new String[]{
                "PHONE",
                "MICROPHONE",
                "LOCATION"
        });
        PermissionUtils.request(permissionList.toArray(new String[0]))
                .setCallback(new PermissionCallback(this, permissionList))
                .start();
    }
}
