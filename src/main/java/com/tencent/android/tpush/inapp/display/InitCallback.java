/*
 * Callback notified when loading an in-app message web view fails.
 */
package com.tencent.android.tpush.inapp.display;

public interface InitCallback {

    /*** 失败回调接口 */
    void onLoadFailed();

}
