/*
 * Stand-in for the instant-messaging SDK's topic of one id.
 */
package com.tencent.imsdk.v2;

public class V2TIMTopicInfoResult {
    int errorCode;
    String errorMessage;
    V2TIMTopicInfo topicInfo;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public V2TIMTopicInfo getTopicInfo() {
        return topicInfo;
    }
}
