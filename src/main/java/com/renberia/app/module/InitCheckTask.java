/*
 * Starts the default login in doInBackground; the Boolean result comes later, through
 * InitCheckCallback, not from this method.
 */
package com.renberia.app.module;

import app.account.AccountManager;
import core.base.tool.util.BackgroundTask;

public class InitCheckTask extends BackgroundTask<Boolean> {

    public final LaunchActivity activity;

    public InitCheckTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doInBackground() {
        AccountManager.getInstance().loginAsDefault(new InitCheckCallback(this));
    }
}
