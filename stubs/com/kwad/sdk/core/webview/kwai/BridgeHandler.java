/*
 * Stand-in for the Kuaishou ad SDK's web-bridge handler: answers the page's calls under its key.
 */
package com.kwad.sdk.core.webview.kwai;

import androidx.annotation.NonNull;

public interface BridgeHandler {

    void handleJsCall(String data, @NonNull BridgeCallback callback);

    @NonNull
    String getKey();

    void onDestroy();
}
