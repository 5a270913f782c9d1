/*
 * Stand-in for the Kuaishou ad SDK's web-bridge callback: takes a handler's answer to the page.
 */
package com.kwad.sdk.core.webview.kwai;

import com.kwad.sdk.core.response.kwai.ResponseData;

public interface BridgeCallback {

    void onResult(ResponseData data);
}
