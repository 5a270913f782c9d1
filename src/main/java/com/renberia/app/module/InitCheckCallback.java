package com.renberia.app.module;

import app.account.ApiCallback;
import app.core.network.ApiError;

/**
 * Maps the default-login outcome onto the task: success gives true, any failure gives false.
 */
public class InitCheckCallback extends ApiCallback<Void> {

    public final InitCheckTask task;

    public InitCheckCallback(final InitCheckTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(ApiError error) {
        task.setResult(false);
    }

    @Override
    public void onSuccess(Void value) {
        task.setResult(true);
    }
}
