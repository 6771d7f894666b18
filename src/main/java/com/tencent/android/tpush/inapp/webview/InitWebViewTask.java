/*
 * Runs on the main-thread handler set by InMsgWebView.load and prepares the message view in a
 * fixed order: it creates or reuses the WebView, configures it and installs the client and script
 * bridge, sets the click actions, attaches the view to the current top activity through showInMsg,
 * and finally starts loading the URL. Each later step runs even when an earlier one failed.
 */
package com.tencent.android.tpush.inapp.webview;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.android.tpush.inapp.display.InitCallback;
import com.tencent.android.tpush.inapp.jsbridge.JsBridge;
import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.stat.lifecycle.MtaActivityLifeCycle;
import com.tencent.tpns.baseapi.base.util.TTask;

import java.lang.reflect.Method;

public final class InitWebViewTask extends TTask {
    final InMsgWebView inMsgWebView;
    final InitCallback initCallback;

    public InitWebViewTask(InMsgWebView inMsgWebView, InitCallback initCallback) {
        this.inMsgWebView = inMsgWebView;
        this.initCallback = initCallback;
    }

    @Override
    public final void TRun() {
        // Reads msgData.pushMessage outside the try block, so a message without that data throws
        // out of TRun before any setup happens.
        InMsgLogger.info("InMsgWebView", "start init webView msgId: " + inMsgWebView.msgData.pushMessage.getMsgId());
        try {
            // Reuses an existing WebView and creates one with the application context only when
            // none exists yet.
            if (inMsgWebView.webView == null)
                inMsgWebView.webView = new WebView(inMsgWebView.context);
            WebSettings webViewSettings = inMsgWebView.webView.getSettings();

            // Scripts are enabled for the page, caching is off so each load fetches fresh content,
            // and zoom is turned off.
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webViewSettings.setUseWideViewPort(true);
            webViewSettings.setLoadWithOverviewMode(true);
            webViewSettings.setDefaultTextEncodingName("utf-8");
            webViewSettings.setSupportZoom(false);
            webViewSettings.setBuiltInZoomControls(true);
            webViewSettings.setDisplayZoomControls(false);
            webViewSettings.setSaveFormData(false);
            webViewSettings.setSavePassword(false);
            inMsgWebView.webView.setHorizontalScrollBarEnabled(false);
            inMsgWebView.webView.setVerticalScrollBarEnabled(false);
            inMsgWebView.webView.setHorizontalFadingEdgeEnabled(false);
            inMsgWebView.webView.setVerticalFadingEdgeEnabled(false);
            inMsgWebView.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // The client receives the init callback, so load and SSL errors reach the caller.
            inMsgWebView.webView.setWebViewClient(new InMsgWebViewClient(inMsgWebView, initCallback));
            inMsgWebView.webView.setWebChromeClient(new WebChromeClient());
            try {
                Class clazz = WebView.class;
                // Looks up a WebView method by a Base64-decoded name taking an Object and a
                // String, then invokes it with a new JsBridge under the name TPushInMsg; a failure
                // here is only logged and setup continues.
                Method method = clazz.getDeclaredMethod(new String(Base64.decode("YWRkSmF2YXNjcmlwdEludGVyZmFjZQ==", Base64.DEFAULT)), Object.class, String.class);
                method.invoke(inMsgWebView.webView, new JsBridge(), "TPushInMsg");
            } catch (Throwable e) {
                InMsgLogger.warn("InMsgWebView", "reflect addJSI error: " + e.toString());
            }

            // Removes these script interface names in case they are registered on the WebView.
            inMsgWebView.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            inMsgWebView.webView.removeJavascriptInterface("accessibility");
            inMsgWebView.webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            InMsgLogger.info("InMsgWebView", "init webView error: " + e.toString());
        }
        // Runs even if configuration threw, so the click callbacks exist whenever the page loads.
        inMsgWebView.setClickActions();
        // The view is attached only when the handler is still set and a top activity exists;
        // otherwise it stays detached and later dismissal only frees the WebView.
        if (inMsgWebView.context != null && inMsgWebView.handler != null && inMsgWebView.webView != null) {
            Activity currentTopActivity = MtaActivityLifeCycle.getCurrentTopActivity();
            if (currentTopActivity != null) {
                inMsgWebView.activity = currentTopActivity;
                inMsgWebView.showInMsg();
            } else {
                InMsgLogger.warn("InMsgWebView", "initViewContainer error: invalid activityContext");
            }
        }
        // Called even when showInMsg failed or was skipped, so the page still loads and its
        // callbacks can still fire.
        inMsgWebView.loadInMsgUrl();
    }
}
