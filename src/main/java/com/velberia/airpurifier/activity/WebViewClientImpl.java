/*
 * Drives the web screen while pages load. The first page start hides the WebView behind a progress
 * bar, and a finish or an error shows it again; an error also shows a short toast. Links that are
 * not http or https are routed by scheme: tel links open the dialer, and when loadFailed is set,
 * other links either open as external intents or load in the same view.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.util.TaobaoLauncher;
import com.xxx.framework.widget.ToastHelper;

final class WebViewClientImpl extends WebViewClient {
    final ActivityWebView webView;

    WebViewClientImpl(ActivityWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!this.webView.pageFinished) {
            this.webView.webView.setVisibility(View.GONE);
            this.webView.progressBar.setVisibility(View.VISIBLE);
            // Setting the flag after the first start means later navigations keep the WebView
            // visible and skip the progress bar.
            this.webView.pageFinished = true;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.webView.webView.setVisibility(View.VISIBLE);
        this.webView.progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only URLs that are not http or https reach the branches. With loadFailed unset, such
        // URLs return false, so the WebView handles them itself.
        boolean handled = true;
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            if (url.startsWith("tel:")) {
                this.webView.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
            } else if (this.webView.loadFailed) {
                if (TaobaoLauncher.isTaobaoUrl(url)) {
                    try {
                        Intent intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector makes the system resolve the parsed
                        // intent by its data and category, not by a target named in the URL.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        this.webView.startActivity(intent);
                    } catch (Exception e) {
                        CmLogger.errorWithThrowable(ActivityWebView.TAG, "start external intent error", e);
                    }
                } else {
                    view.loadUrl(url);
                }
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.webView.webView.setVisibility(View.VISIBLE);
        this.webView.progressBar.setVisibility(View.GONE);
        ToastHelper.INSTANCE.makeText(this.webView, "加载错误，请重试。", Toast.LENGTH_SHORT).show();
    }
}
