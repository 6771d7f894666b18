/*
 * Receives the message WebView's page events: it logs page finishes and navigation requests, and
 * on a load error or SSL error it calls InitCallback.onLoadFailed before handing control to the
 * base class. No success signal is sent from here.
 */
package com.tencent.android.tpush.inapp.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.android.tpush.inapp.display.InitCallback;
import com.tencent.android.tpush.inapp.log.InMsgLogger;

final class InMsgWebViewClient extends WebViewClient {
    final InitCallback initCallback;
    final InMsgWebView inMsgWebView;

    InMsgWebViewClient(InMsgWebView inMsgWebView, InitCallback cb) {
        this.inMsgWebView = inMsgWebView;
        this.initCallback = cb;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        InMsgLogger.info("InMsgWebView", "onPageFinished: " + url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        InMsgLogger.info("InMsgWebView", "Ask url: " + url);
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        InMsgLogger.warn("InMsgWebView", "onReceivedError: " + failingUrl + " " + errorCode);
        if (initCallback != null)
            initCallback.onLoadFailed();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        InMsgLogger.warn("InMsgWebView", "onReceivedSslError: " + error.getUrl());
        if (initCallback != null)
            initCallback.onLoadFailed();
        super.onReceivedSslError(view, handler, error);
    }
}
