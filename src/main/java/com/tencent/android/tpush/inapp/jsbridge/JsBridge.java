/*
 * Receives every call the in-app message page makes to native code, reads nativeMethod and params
 * from its JSON text, and passes params to the matching InMsgManager method, returning its string
 * to the page.
 */
package com.tencent.android.tpush.inapp.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.android.tpush.inapp.InMsgManager;
import com.tencent.android.tpush.inapp.log.InMsgLogger;

import org.json.JSONObject;

public final class JsBridge {
    /**
     * Returns "" for empty or unparsable content and for unknown commands, since result keeps its
     * initial value.
     */
    @JavascriptInterface
    public static String onJSCall(String content) {
        InMsgLogger.debug("JSBridge", "onJSCall cmd: " + content);

        if (TextUtils.isEmpty(content)) {
            return "";
        }

        String result = "";

        try {
            JSONObject contentJson = new JSONObject(content);
            String cmd = contentJson.optString("nativeMethod");
            JSONObject params = contentJson.optJSONObject("params");

            // Names match exactly and case-sensitively; a missing nativeMethod reads as "" and
            // falls to default, and a missing params is passed on as null.
            switch (cmd) {
                // h5 -> tpush, h5使用该接口通知tpush侧加载推送板数据
                case "loadInmsgData":
                    result = InMsgManager.loadInMsgData(params);
                    break;
                // h5 -> tpush
                case "getdevices":
                    result = InMsgManager.getDevices(params);
                    break;
                // h5 -> tpush, h5发出的点击行为
                case "actionclick":
                    result = InMsgManager.actionClick(params);
                    break;
                // h5 -> tpush
                case "onH5Load":
                    result = InMsgManager.onH5Load(params);
                    break;
                default:
                    InMsgLogger.warn("JSBridge", "onJSCall unrecognized cmd: " + cmd);
                    break;
            }
        } catch (Throwable throwable) {
            InMsgLogger.warn("JSBridge", "onJSCall cmd parse error: " + throwable.toString());
        }

        return result;
    }
}
