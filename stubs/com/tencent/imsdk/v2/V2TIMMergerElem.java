/*
 * Stand-in for the instant-messaging SDK's merger element: a title, an abstract and the messages it merges.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMergerElem extends V2TIMElem {
    String title;
    List<String> abstractList;
    final List<V2TIMMessage> messages;

    V2TIMMergerElem(List<V2TIMMessage> messages, String title, List<String> abstractList) {
        this.messages = new ArrayList<>(messages);
        this.title = title;
        this.abstractList = abstractList;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getAbstractList() {
        return abstractList;
    }

    /** Merged messages are kept one layer deep, so there is never a layer over the limit. */
    public boolean isLayersOverLimit() {
        return false;
    }

    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> copy = new ArrayList<>(messages);
        IMServer.post(() -> callback.onSuccess(copy));
    }

    @Override
    int type() {
        return 10;
    }
}
