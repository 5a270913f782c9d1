/*
 * Settles an InitCheckTask from the default login reply: true on success and false on any error,
 * which releases the waiting await.
 */
package com.renberia.app.module;

import app.account.ApiCallback;
import app.api.ApiError;

public class InitCheckCallback extends ApiCallback<Void> {

    public final InitCheckTask task;

    public InitCheckCallback(final InitCheckTask task) {
        this.task = task;
    }

    @Override
    public void onError(ApiError error) {
        task.setResult(false);
    }

    @Override
    public void onSuccess(Void value) {
        task.setResult(true);
    }
}
