/*
 * Decides whether a pushed in-app message may be shown now, schedules its display on a background
 * looper, and answers the calls its web page makes back through the bridge. show builds an
 * InMsgBean from the push and checks it against the accept window, the minimum gap since the
 * last-show time in shared preferences, a top activity and the app being in the foreground. It
 * then keeps or replaces the current message and posts an InMsgLoadTask after a delay. The static
 * currentInMsg is state shared by all methods, and the bridge methods return empty strings when
 * there is none.
 */
package com.tencent.android.tpush.inapp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.android.tpush.common.AppInfos;
import com.tencent.android.tpush.inapp.action.InMsgHelper;
import com.tencent.android.tpush.inapp.display.ActionCallback;
import com.tencent.android.tpush.inapp.display.InMsgLoadTask;
import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.inapp.model.InMsgBean;
import com.tencent.android.tpush.inapp.stat.InnerMessageReporter;
import com.tencent.android.tpush.inapp.webview.InMsgWebView;
import com.tencent.android.tpush.inapp.webview.ShowVisibleTask;
import com.tencent.android.tpush.message.PushMessageManager;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tencent.android.tpush.stat.lifecycle.MtaActivityLifeCycle;

import org.json.JSONObject;

public class InMsgManager {

    /**
     * Created on first use on the "InMsg" thread; stays null if creating the thread throws.
     */
    private static Handler inMsgHandler;

    /**
     * The single message now scheduled or shown; show replaces or keeps it, and clearInstance and
     * failed loads in onH5Load drop it.
     */
    private static InMsgLoadTask currentInMsg;

    private static void initHandler() {
        if (inMsgHandler != null) {
            return;
        }

        try {
            HandlerThread inMsgThread = new HandlerThread("InMsg");
            inMsgThread.start();

            inMsgHandler = new Handler(inMsgThread.getLooper());
        } catch (Throwable throwable) {
            InMsgLogger.warn("InMsgManager", "initInMsgHandler error: " + throwable.toString());
        }
    }

    /**
     * Can return null when the handler thread could not be created.
     */
    public static Handler getInMsgHandler() {
        initHandler();

        return inMsgHandler;
    }

    /**
     * Only drops the reference; it neither dismisses the web view nor removes a posted task.
     */
    public static void clearInstance() {
        currentInMsg = null;
    }

    /**
     * Returns true only when a load task was posted; each rejected check and any caught throwable
     * gives false.
     */
    public static boolean show(final Context context, PushMessageManager pushMessage) {
        if (context == null || pushMessage == null || TextUtils.isEmpty(pushMessage.getInMsg())) {
            InMsgLogger.warn("InMsgManager", "invalid context or inMsg");
            return false;
        }

        try {
            InMsgBean inMsg = new InMsgBean(pushMessage);

            boolean isInvalidInMsg = (inMsg.pushMessage == null
                    || inMsg.dispCtrl == null
                    || inMsg.dispContent == null
                    || inMsg.eleIds == null
                    || inMsg.extras == null
                    || inMsg.dispContent.templateType <= 0
            );

            // The report (code 130) and the verify-error DB mark do not end the method; the checks
            // below still run.
            if (isInvalidInMsg) {
                InMsgLogger.warn("InMsgManager", "invalid inMsgEntity, do report");
                InnerMessageReporter.reportPushAction(context, pushMessage, 130);
                long msgId = pushMessage.getMsgId();
                InMsgHelper.updateInMsgDBToVerifyErr(context, msgId);
            }

            // Falls back to 10 seconds when display control is missing or the value is negative.
            int delayDisplayTime = (inMsg.dispCtrl != null && inMsg.dispCtrl.delayDisplayTime >= 0) ? inMsg.dispCtrl.delayDisplayTime : 10;

            long foregroundTime = MtaActivityLifeCycle.getAppOnForegroundTime();

            // The delay counts from when the app came to the foreground: with 10 s and foreground
            // 4000 ms ago the delay is 6000 ms, and at 12 s ago it is -2000, clamped to 0 below.
            long delayMills = 1000 * delayDisplayTime + foregroundTime - System.currentTimeMillis();

            if (delayMills < 0) {
                delayMills = 0;
            }

            if (delayMills > 0) {
                InMsgLogger.warn("InMsgManager", "delay msgId: " + pushMessage.getMsgId() + " for " + delayMills + " ms");
            }
            final PushMessageManager tPushMessage = inMsg.pushMessage;

            // Each flag starts true, so a message without display control passes the time checks.
            boolean isLegalShowTime = true;
            boolean isLegalReachTime = true;
            boolean isLegalTimeGap = true;

            if (MtaActivityLifeCycle.getCurrentTopActivity() == null) {
                InMsgLogger.warn("InMsgManager", "InMsg show get invalid topActivity");
                return false;
            }

            // 当前展示时间是否有效
            if (inMsg.dispCtrl != null) {
                // Window bounds are seconds, turned into ms and moved earlier by the delay so the
                // test applies to the moment of display: start 100 s and delay 6000 ms give 94000,
                // so a current time of 95000 passes. An end of 0 or less means no end.
                long accStartTime = 1000L * inMsg.dispCtrl.accStartTime - delayMills;
                long accEndTime = 1000L * inMsg.dispCtrl.accEndTime - delayMills;
                long curTime = System.currentTimeMillis();

                if (curTime < accStartTime) {
                    // 当前时间还未到可接收时间
                    isLegalReachTime = false;
                } else if (curTime >= accStartTime && (accEndTime <= 0 || curTime <= accEndTime)) {
                    isLegalShowTime = true;
                } else if (curTime > accEndTime) {
                    isLegalShowTime = false;
                }
            }

            if (!isLegalReachTime) {
                InMsgLogger.warn("InMsgManager", "InMsg check showTime not reached");
                return false;
            }

            // An expired message is reported with 132 and cancelled in the DB, unlike a window not
            // yet reached.
            if (!isLegalShowTime) {
                InMsgLogger.warn("InMsgManager", "InMsg check showTime expired");
                InnerMessageReporter.reportPushAction(context, tPushMessage, 132);
                InMsgHelper.updateInMsgDBToCancel(context, tPushMessage.getMsgId());
                return false;
            }

            // 当前展示时间间隔是否允许展示
            if (inMsg.dispCtrl != null) {
                int freqTimeGap = inMsg.dispCtrl.freqTimeGap;

                // 最小展示时间时间隔
                if (freqTimeGap != 0) {
                    long lastShowTime = SharePrefsUtil.getLong(context, "com.tencent.android.tpush.inMsg.lastShowTime", 0L);
                    long curTime = System.currentTimeMillis();

                    // The gap is widened to long milliseconds, so gaps of many days do not overflow.
                    if (curTime > lastShowTime + freqTimeGap * 1000L) {
                        isLegalTimeGap = true;
                    } else {
                        isLegalTimeGap = false;
                    }
                }
            }

            // Reported with 133, but the DB entry is left as it is.
            if (!isLegalTimeGap) {
                InMsgLogger.warn("InMsgManager", "InMsg check freqTimeGap false");
                InnerMessageReporter.reportPushAction(context, tPushMessage, 133);
                return false;
            }

            // 前台检测
            if (!AppInfos.isAppOnForeground(context)) {
                InMsgLogger.warn("InMsgManager", "InMsg check app not on foreground");
                return false;
            }

            // If the handler cannot be created it stays null, the post below throws, and the catch
            // returns false.
            initHandler();

            // 同步当前信息，需先移除前一条消息的Runnable
            if (currentInMsg != null) {
                // A message with the current msgId is dropped, so the pending or visible one is
                // left untouched.
                if (pushMessage.getMsgId() == currentInMsg.inMsg.pushMessage.getMsgId()) {
                    InMsgLogger.warn("InMsgManager", "same inMsg with current handled, discard");
                    return false;
                }

                // 当前消息已展现，关闭当前消息
                int status = currentInMsg.getWebViewStatus();

                // At status 2 or above the current message is only dismissed; below that, the new
                // message's gap decides which of the two survives.
                if (status >= 2) {
                    InMsgLogger.warn("InMsgManager", "another inMsg, current inMsg: " + currentInMsg.inMsg.pushMessage.getMsgId() + ", status: " + currentInMsg.getWebViewStatus());
                    currentInMsg.dismissWebView();
                } else {
                    // 时间间隔不为0，丢弃新的
                    int freqTimeGap = inMsg.dispCtrl.freqTimeGap;

                    // A non-zero gap keeps the current message and rejects the new one.
                    if (freqTimeGap != 0) {
                        InMsgLogger.warn("InMsgManager", "another inMsg time gap " + freqTimeGap + ", current inMsg: " + currentInMsg.inMsg.pushMessage.getMsgId() + ", status: " + currentInMsg.getWebViewStatus());
                        return false;
                    }

                    // 时间间隔为0，直接展现新的
                    InMsgLogger.warn("InMsgManager", "another inMsg time gap 0, current inMsg: " + currentInMsg.inMsg.pushMessage.getMsgId() + ",  directly show new one");
                    // The pending task and its timeout are removed before dismissal so the old
                    // message cannot appear later; it is then reported with 135 and cancelled in
                    // the DB.
                    inMsgHandler.removeCallbacks(currentInMsg);
                    currentInMsg.cancelTimeout();
                    currentInMsg.dismissWebView();

                    InnerMessageReporter.reportPushAction(context, currentInMsg.inMsg.pushMessage, 135);
                    InMsgHelper.updateInMsgDBToCancel(context, currentInMsg.inMsg.pushMessage.getMsgId());
                }
                currentInMsg = null;
            }

            // 展示
            currentInMsg = new InMsgLoadTask(context, inMsgHandler, inMsg);
            inMsgHandler.postDelayed(currentInMsg, delayMills);

            return true;
        } catch (Throwable throwable) {
            InMsgLogger.warn("InMsgManager", "show error: " + throwable.toString());
            return false;
        }
    }

    /**
     * Does not clear currentInMsg; only the web view is dismissed.
     */
    public static void dismiss() {
        if (currentInMsg == null) {
            return;
        }

        currentInMsg.dismissWebView();
    }

    /**
     * JS Callback Function, return string
     */
    public static String onH5Load(JSONObject jsonObject) {
        if (currentInMsg == null || inMsgHandler == null) {
            return "";
        }

        currentInMsg.cancelTimeout();

        InMsgWebView webView = currentInMsg.webView;

        if (webView == null) {
            return "";
        }

        try {
            int errCode = jsonObject.optInt("errCode", -1);
            String msg = jsonObject.optString("msg");
            double heightZoom = jsonObject.optDouble("heightZoom", 0);

            // Success needs errCode 0 and msg "OK"; a missing errCode reads as -1 and heightZoom
            // defaults to 0.
            if (errCode == 0 && "OK".equals(msg)) {
                // 已在展示中则丢弃，避免重复展示
                if (webView.dismissStatus == 2) {
                    InMsgLogger.warn("InMsgWebView", "already showing, discard msgId: " + webView.msgData.pushMessage.getMsgId());
                } else {
                    webView.handler.post(new ShowVisibleTask(webView, heightZoom));
                }
            } else {
                // errCode 1 reports 134 and leaves dismissStatus; any other failure sets it to -1
                // and reports 131. Both paths cancel the DB entry, dismiss and clear the current
                // message.
                if (errCode == 1) {
                    webView.reportEvent(134);
                } else {
                    webView.dismissStatus = -1;
                    webView.reportEvent(131);
                }

                if (webView.context != null && webView.msgData != null) {
                    InMsgHelper.updateInMsgDBToCancel(webView.context, webView.msgData.pushMessage.getMsgId());
                }

                currentInMsg.dismissWebView();
                clearInstance();
            }
        } catch (Throwable throwable) {
            InMsgLogger.warn("InMsgManager", "webView onH5Load error: " + throwable.toString());
        }

        return "";
    }

    /**
     * JS Function, return string
     */
    public static String getDevices(JSONObject jsonObject) {
        if (currentInMsg == null || currentInMsg.webView == null) {
            return "";
        }

        return Base64.encodeToString("{\"fontScale\": 1.0, \"nightMode\": 0}".getBytes(), Base64.DEFAULT);
    }


    /**
     * JS Function, return string
     */
    public static String loadInMsgData(JSONObject jsonObject) {
        if (currentInMsg == null || currentInMsg.webView == null) {
            return "";
        }

        // getBytes uses the platform default charset before encoding.
        String inMsgData = currentInMsg.webView.loadInMsgData();

        return Base64.encodeToString(inMsgData.getBytes(), Base64.DEFAULT);
    }

    /**
     * JS Function
     */
    public static String actionClick(JSONObject jsonObject) {
        if (currentInMsg == null || currentInMsg.webView == null) {
            return "";
        }

        try {
            jsonObject.optString("reason");
            String eleId = jsonObject.optString("eleId");
            int flag = jsonObject.optInt("closed");

            InMsgWebView webView = currentInMsg.webView;
            if (webView.clickActions != null && webView.clickActions.size() > 0) {
                try {
                    ActionCallback callback = webView.clickActions.get(eleId);
                    if (callback != null) {
                        InMsgLogger.info("InMsgWebView", "webView eleId: " + eleId + " onClick");
                        callback.onAction(flag);
                    } else {
                        InMsgLogger.info("InMsgWebView", "webView not found clickAction eleId: " + eleId);
                    }
                } catch (Throwable throwable) {
                    InMsgLogger.warn("InMsgWebView", "webView eleId callOnClick error: " + throwable.toString());
                }
            } else {
                InMsgLogger.info("InMsgWebView", "webView not set any clickAction");
            }
        } catch (Throwable throwable) {
            InMsgLogger.warn("InMsgManager", "webView eleId actionClick error: " + throwable.toString());
        }

        return "";
    }
}
