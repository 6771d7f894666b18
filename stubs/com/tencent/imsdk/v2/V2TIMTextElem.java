/*
 * Stand-in for the instant-messaging SDK's text element.
 */
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
    String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    int type() {
        return 1;
    }
}
