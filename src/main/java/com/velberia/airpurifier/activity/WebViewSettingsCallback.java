/*
 * Stores the URL check result in the web screen's loadFailed flag, which WebViewClientImpl reads
 * to route links that are not http or https.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.util.TaobaoCheckCallback;

final class WebViewSettingsCallback implements TaobaoCheckCallback {
    final ActivityWebView webView;

    WebViewSettingsCallback(ActivityWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onResult(boolean failed) {
        this.webView.loadFailed = failed;
    }
}
