/*
 * Settles a LoginCheckTask from the session check: success yields true and any error yields false,
 * so the await in LaunchActivity returns as soon as either reply arrives.
 */
package com.renberia.app.module;

import app.account.ApiCallback;
import app.api.ApiError;

public class LoginCheckCallback extends ApiCallback<Void> {

    public final LoginCheckTask task;

    public LoginCheckCallback(final LoginCheckTask task) {
        this.task = task;
    }

    @Override
    public void onError(ApiError error) {
        if ("USER_TOKEN_INVALID".equals(error.getCode())) {
            task.setResult(false);
        }
        else {
            task.setResult(false);
        }
    }

    @Override
    public void onSuccess(Void value) {
        task.setResult(true);
    }
}
