/*
 * Stand-in for the instant-messaging SDK's callback that gets the code, the description and the value at once.
 */
package com.tencent.imsdk.v2;

public interface V2TIMCompleteCallback<T> {
    void onComplete(int code, String desc, T t);
}
