/*
 * Static helpers for in-app messages: they turn an InMsgBean into a feedback broadcast, read the
 * night-mode flag, encode the app icon as Base64, and change the cached state of a message. Cache
 * changes are never made inline; each is wrapped in a TTask and posted to InMsgManager's handler,
 * so it runs later on that handler's thread and is silently skipped when no handler exists. Apart
 * from buildIntent, every method catches Throwable, so failures end in a log line or a default
 * return instead of reaching the caller.
 */
package com.tencent.android.tpush.inapp.action;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import com.tencent.android.tpush.common.BroadcastAgent;
import com.tencent.android.tpush.encrypt.Rijndael;
import com.tencent.android.tpush.inapp.InMsgManager;
import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.inapp.model.InMsgBean;
import com.tencent.android.tpush.message.MessageManager;
import com.tencent.android.tpush.message.PushMessageManager;
import com.tencent.tpns.baseapi.base.util.TTask;

import java.io.ByteArrayOutputStream;

public final class InMsgHelper {

    /**
     * Copies the message identity from pushMessage and the three extras fields, passing each extra
     * through Rijndael.encrypt. Both inMsg.pushMessage and inMsg.extras must be non-null, or this
     * throws NullPointerException; it has no catch of its own.
     */
    public static Intent buildIntent(InMsgBean inMsg) {
        Intent intent = new Intent();
        PushMessageManager pushMessage = inMsg.pushMessage;
        intent.putExtra("msgId", pushMessage.getMsgId());
        intent.putExtra("type", pushMessage.getType());
        intent.putExtra("PUSH.CHANNEL", pushMessage.pushChannel);
        intent.putExtra("templateId", pushMessage.getTemplateId());
        intent.putExtra("traceId", pushMessage.getTraceId());

        // 用encrypt加密
        intent.putExtra("title", Rijndael.encrypt(inMsg.extras.title));
        intent.putExtra("content", Rijndael.encrypt(inMsg.extras.content));
        intent.putExtra("custom_content", Rijndael.encrypt(inMsg.extras.extra));
        return intent;
    }

    /**
     * Returns 1 only when the night bits of uiMode equal UI_MODE_NIGHT_YES; a null context,
     * night-no, undefined night mode or any exception gives 0.
     */
    public static int isNightMode(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES){
                return 1;
            }

            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static void sendFeedbackClickedBroadcast(Context context, int notificationActionType,
                                           String activity, boolean close, InMsgBean inMsg) {
        try {
            // Exceptions from buildIntent, such as a bean with null extras, are caught below and
            // logged, so no broadcast is sent.
            Intent intent = buildIntent(inMsg);
            intent.setAction("com.tencent.android.xg.vip.action.FEEDBACK");
            intent.putExtra("TPUSH.FEEDBACK", 11);
            intent.putExtra("notificationActionType", notificationActionType);
            intent.putExtra("activity", activity);
            // close maps to action 2, anything else to 0.
            intent.putExtra("action", close ? 2 : 0);
            BroadcastAgent.sendBroadcast(context, intent);
        } catch (Throwable e) {
            InMsgLogger.warn("InMsgHelper", "sendFeedbackClickedBroadcast error: " + e.toString());
        }
    }

    public static String getAppIconBase64(Context context) {
        try {
            // An icon id of 0 means the application has no icon, so nothing is decoded and the
            // method falls through to return an empty string.
            int res = context.getApplicationInfo().icon;
            if (res > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 has no effect; Base64.DEFAULT
                    // inserts line breaks into long output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] icon = baos.toByteArray();
                    return Base64.encodeToString(icon, Base64.DEFAULT);
                } else {
                    InMsgLogger.warn("InMsgHelper", "decodeResources icon bitmap null");
                }
            }
        } catch (Throwable e) {
            InMsgLogger.warn("InMsgHelper", "getApplicationIconBase64 error: " + e.toString());
        }
        return "";
    }

    /**
     * Records the message as notified before scheduling the cache update. If setNotifiedMsgIds
     * fails, or anything throws before it has succeeded, this returns false and the cache is not
     * touched. An exception after a successful set still returns true.
     */
    public static boolean updateMessageManagerInMsgPrepareToShow(Context context, PushMessageManager pushMessage) {
        boolean success = false;
        try {
            // messageManager 更新 inMsg id
            long msgId = pushMessage.getMsgId();
            long accessId = pushMessage.getAccessId();
            InMsgLogger.debug("inMsg-stat", "update msgId list " + msgId);
            // put inMsgId
            String notifiedMsgIdStr = MessageManager.getNotifiedMsgIds(context, accessId);
            // Entry format is @, id, package name, @; for msgId 42 and package pkg it is @42pkg@.
            String newNotifiedMsgIdStr = "@" + msgId + context.getPackageName() + "@";
            // Passes both the new entry and the list read just before; the result decides whether
            // the cache update below is scheduled.
            success = MessageManager.setNotifiedMsgIds(context, accessId, newNotifiedMsgIdStr, notifiedMsgIdStr);

            if (!success) {
                return false;
            }

            // Without a handler the cache is not updated, yet the method still returns true
            // because the id was recorded.
            Handler inMsgHandler = InMsgManager.getInMsgHandler();
            if (inMsgHandler != null) {
                inMsgHandler.post(new TTask() {
                    @Override
                    public void TRun() {
                        InMsgLogger.debug("InMsgHelper", "updateInMsgDBReadyToShow: " + msgId);
                        MessageManager.getInstance().updateCachedMsgIntentToShowed(context, msgId);
                    }
                });
            }

        } catch (Throwable e) {
            InMsgLogger.warn("InMsgHelper", "updateMessageManagerInMsgPrepareToShow error: " + e.toString());
        }
        return success;

    }

    /**
     * Posts the cancel update to the in-app handler; nothing happens without a handler, and errors
     * while posting are only logged.
     */
    public static void updateInMsgDBToCancel(Context context, final long msgId) {
        try {
            Handler inMsgHandler = InMsgManager.getInMsgHandler();
            if (inMsgHandler != null) {
                inMsgHandler.post(new TTask() {
                    @Override
                    public void TRun() {
                        MessageManager.getInstance().updateCachedMsgIntentToCancel(context, msgId);
                    }
                });
            }
        } catch (Throwable e) {
            InMsgLogger.warn("InMsgHelper", "updateInMsgDBToCancel error: " + e.toString());
        }
    }

    /**
     * Marks the cached intent of msgId as clicked, asynchronously on the in-app handler.
     */
    public static void updateInMsgDBToClick(Context context, final long msgId) {
        postTask(new ClickTask(context, msgId), "updateInMsgDBToClick");
    }

    /**
     * Marks the cached intent of msgId as failing verification, asynchronously on the in-app
     * handler.
     */
    public static void updateInMsgDBToVerifyErr(Context context, final long msgId) {
        postTask(new VerifyErrTask(context, msgId), "updateInMsgDBToVerifyErr");
    }

    /**
     * Shared posting path for the click and verify-error updates: the task is dropped when
     * InMsgManager has no handler, and any Throwable is logged with the given name as prefix.
     */
    private static void postTask(TTask task, String name) {
        try {
            Handler inMsgHandler = InMsgManager.getInMsgHandler();
            if (inMsgHandler != null) {
                inMsgHandler.post(task);
            }
        } catch (Throwable e) {
            InMsgLogger.warn("InMsgHelper", name + " error: " + e.toString());
        }
    }
}
