/*
 * Stand-in for the Kuaishou ad SDK's web bridge. It is put on a WebView as the script object
 * "KwaiAd"; the page calls KwaiAd.callHandler(key, data, callbackName). The bridge finds the
 * handler registered under that key (its getKey()), passes it the call, and evaluates
 * callbackName(answer) in the page for whatever the handler answers, now or later. A call to a
 * key with no handler is answered with result 0 at once.
 */
package com.kwad.sdk.core.webview.kwai;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.kwad.sdk.core.response.kwai.ResponseData;
import com.kwad.sdk.utils.UiThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class KsWebBridge {

    public static final String NAME = "KwaiAd";

    private final WebView webView;
    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public KsWebBridge(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, NAME);
    }

    public void registerHandler(BridgeHandler handler) {
        handlers.put(handler.getKey(), handler);
    }

    @JavascriptInterface
    public void callHandler(final String key, final String data, final String callbackName) {
        UiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.get(key);
                BridgeCallback callback = new BridgeCallback() {
                    @Override
                    public void onResult(ResponseData response) {
                        webView.evaluateJavascript(callbackName + "(" + response.toJson() + ")", null);
                    }
                };
                if (handler == null) {
                    callback.onResult(new ResponseData(ResponseData.FAILED, null));
                } else {
                    handler.handleJsCall(data, callback);
                }
            }
        });
    }

    public void destroy() {
        for (BridgeHandler handler : handlers.values()) {
            handler.onDestroy();
        }
        handlers.clear();
        webView.removeJavascriptInterface(NAME);
    }
}
