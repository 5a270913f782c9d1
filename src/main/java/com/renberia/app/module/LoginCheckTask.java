package com.renberia.app.module;

import app.account.AccountManager;
import core.base.tool.util.BackgroundTask;

/**
 * Runs checkSession and completes with whatever LoginCheckCallback reports about the session.
 */
public class LoginCheckTask extends BackgroundTask<Boolean> {

    public final LaunchActivity activity;

    public LoginCheckTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doInBackground() {
        AccountManager.getInstance().checkSession(new LoginCheckCallback(this));
    }
}
