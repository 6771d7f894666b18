/*
 * Stand-in for the instant-messaging SDK's result of an extension change.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessageExtensionResult {
    int resultCode;
    String resultInfo;
    V2TIMMessageExtension extension;

    public V2TIMMessageExtension getExtension() {
        return extension;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
