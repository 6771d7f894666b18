package com.tencent.android.tpush.inapp.display;

/**
 * showStatus is passed through unchanged to the implementation.
 */
public interface ActionCallback {
    /**
     * 回调业务处理
     * @param showStatus 展示状态
     */
    void onAction(int showStatus);
}
