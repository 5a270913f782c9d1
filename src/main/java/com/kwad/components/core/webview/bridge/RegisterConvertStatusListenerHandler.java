/*
 * Keeps the callback from the latest registerConvertStatusListener JS call and forwards
 * convert-status responses to it on the UI thread, until onDestroy clears it.
 */
package com.kwad.components.core.webview.bridge;

import androidx.annotation.NonNull;

import com.kwad.sdk.core.response.kwai.ResponseData;
import com.kwad.sdk.core.webview.kwai.BridgeCallback;
import com.kwad.sdk.core.webview.kwai.BridgeHandler;
import com.kwad.sdk.utils.UiThreadUtils;

public class RegisterConvertStatusListenerHandler implements BridgeHandler {
    private BridgeCallback listener;

    @Override
    public void handleJsCall(String data, @NonNull BridgeCallback callback) {
        this.listener = callback;
    }

    public void dispatchConvertStatus(final ResponseData response) {
        if (this.listener != null) {
            UiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Checked again because onDestroy may clear the listener between posting and
                    // running this task.
                    if (RegisterConvertStatusListenerHandler.this.listener != null) {
                        RegisterConvertStatusListenerHandler.this.listener.onResult(response);
                    }
                }
            });
        }
    }

    @Override
    @NonNull
    public String getKey() {
        return "registerConvertStatusListener";
    }

    @Override
    public void onDestroy() {
        // After this, dispatches are dropped until a new JS call registers a callback.
        this.listener = null;
    }
}
