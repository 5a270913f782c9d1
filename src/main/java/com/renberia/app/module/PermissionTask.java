package com.renberia.app.module;

import app.core.util.async.task.BackgroundTask;
import app.core.util.common.ListUtils;
import app.core.util.common.PermissionUtils;

import java.util.List;

public class PermissionTask extends BackgroundTask<Integer> {

    public final LaunchActivity activity;

    public PermissionTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doInBackground() {
        // All three are requested together. The same list goes to PermissionCallback, which
        // compares sizes to decide full success.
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
