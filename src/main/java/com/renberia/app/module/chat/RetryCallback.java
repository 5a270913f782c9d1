/*
 * Callback for a retry load: it reattaches the error retry listener after both success and
 * failure, since the result value is ignored.
 */
package com.renberia.app.module.chat;

import androidx.core.util.Consumer;

public class RetryCallback implements Consumer<Boolean> {
    public final ErrorRetryListener errorListener;

    public RetryCallback(ErrorRetryListener errorRetryListener) {
        errorListener = errorRetryListener;
    }

    @Override
    public void accept(Boolean result) {
        ErrorRetryListener.rebindListener(errorListener);
    }
}
