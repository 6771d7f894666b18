/*
 * Shows one in-app message: when run, it checks for a top activity and a foreground app, replaces
 * any web view it already holds with a new InMsgWebView, starts loading it and arms a 20-second
 * timeout on the supplied handler. The load-failure callback and the timeout share one teardown:
 * report an event, mark the cached message cancelled, dismiss the view and clear InMsgManager's
 * instance. webView and timeoutTask are the state they share with the public methods, and
 * dismissWebView nulls webView so a later timeout does nothing.
 */
package com.tencent.android.tpush.inapp.display;

import android.content.Context;
import android.os.Handler;

import com.tencent.android.tpush.common.AppInfos;
import com.tencent.android.tpush.inapp.InMsgManager;
import com.tencent.android.tpush.inapp.action.InMsgHelper;
import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.inapp.model.InMsgBean;
import com.tencent.android.tpush.inapp.stat.InnerMessageReporter;
import com.tencent.android.tpush.inapp.webview.InMsgWebView;
import com.tencent.android.tpush.stat.lifecycle.MtaActivityLifeCycle;
import com.tencent.tpns.baseapi.base.util.TTask;

public final class InMsgLoadTask extends TTask {

    private TimeoutTask timeoutTask;

    Context context;

    public InMsgWebView webView;
    public InMsgBean inMsg;
    private Handler handler;

    public InMsgLoadTask(Context context, Handler handler, InMsgBean inMsg) {
        this.context = context;
        this.handler = handler;
        this.inMsg = inMsg;
    }

    @Override
    public void TRun() {
        // Bailing out here happens before any view or timeout exists, so the cache is left
        // untouched.
        if (MtaActivityLifeCycle.getCurrentTopActivity() == null) {
            InMsgLogger.warn("InMsgLoadTTask", "InMsg show get invalid topActivity");
            return;
        }

        // 检查app状态
        boolean isOnForeground = AppInfos.isAppOnForeground(context);
        if (!isOnForeground) {
            InMsgLogger.warn("InMsgLoadTTask", "InMsg check app not on foreground");
            return;
        }

        // 先关闭已有的 webView
        dismissWebView();

        webView = new InMsgWebView(context, inMsg);
        InMsgLogger.info("InMsgLoadTTask", "InMsgLoadTask load: " + inMsg.pushMessage.getMsgId());
        // 1 while loading; the timeout sets -1, and getWebViewStatus reports 0 once the view is
        // gone.
        webView.dismissStatus = 1;
        webView.load(new InitCallback() {
            @Override
            public void onLoadFailed() {
                try {
                    // 加载失败后
                    InnerMessageReporter.reportPushAction(context, inMsg.pushMessage, 131);
                    InMsgHelper.updateInMsgDBToCancel(context, inMsg.pushMessage.getMsgId());
                    // Removing the timeout first keeps it from running a second cancel and report
                    // after this failure.
                    cancelTimeout();
                    dismissWebView();
                    InMsgManager.clearInstance();
                } catch (Throwable e) {
                    InMsgLogger.warn("InMsgLoadTTask", "InMsgInitCallback onLoadFailed error: " + e.toString());
                }
            }
        });

        // With a null handler no timeout is armed.
        if (handler != null) {
            timeoutTask = new TimeoutTask();
            // 20000 ms, that is 20 seconds after loading starts.
            handler.postDelayed(timeoutTask, 20000);
        }
    }

    public void cancelTimeout() {
        if (timeoutTask != null && handler != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public int getWebViewStatus() {
        return webView != null ? webView.dismissStatus : 0;
    }

    public void dismissWebView() {
        if (webView != null) {
            InMsgLogger.info("InMsgLoadTTask", "dismiss webView msgId: " + inMsg.pushMessage.getMsgId());
            webView.dismiss();
            webView = null;
        }
    }

    final class TimeoutTask extends TTask {

        @Override
        public void TRun() {
            // A null view means failure handling or an earlier dismissWebView already ran, so the
            // timeout does nothing.
            if (webView != null) {
                InMsgLogger.warn("InMsgLoadTTask", "waiting for inMsg webView msg: " + inMsg.pushMessage.getMsgId() + " load too much time, drop this inMsg");
                webView.dismissStatus = -1;
                InMsgHelper.updateInMsgDBToCancel(context, inMsg.pushMessage.getMsgId());
                webView.reportEvent(134);
                dismissWebView();
                InMsgManager.clearInstance();
            }
        }
    }

}
