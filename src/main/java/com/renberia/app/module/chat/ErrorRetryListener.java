/*
 * Retries loading the story when the error view's button is tapped, but only while that view is
 * visible. The listener detaches itself during the load, and RetryCallback reattaches it through
 * rebindListener.
 */
package com.renberia.app.module.chat;

import android.view.View;

public class ErrorRetryListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ErrorRetryListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.errorView.getVisibility() == View.VISIBLE) {
            // Detach while reloading; the callback attaches this listener again.
            activity.errorView.getPositiveView().setOnClickListener(null);
            activity.loadStoryDetail(new RetryCallback(this));
        }
    }

    private void bindListener() {
        activity.errorView.getPositiveView().setOnClickListener(this);
    }

    /**
     * Static entry used by RetryCallback to reattach the listener.
     */
    public static void rebindListener(ErrorRetryListener retryListener) {
        retryListener.bindListener();
    }
}
