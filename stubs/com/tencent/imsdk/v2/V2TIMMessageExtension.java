/*
 * Stand-in for the instant-messaging SDK's extension of a message.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessageExtension {
    String extensionKey;
    String extensionValue;

    public String getExtensionKey() {
        return extensionKey;
    }

    public String getExtensionValue() {
        return extensionValue;
    }

    public void setExtensionKey(String extensionKey) {
        this.extensionKey = extensionKey;
    }

    public void setExtensionValue(String extensionValue) {
        this.extensionValue = extensionValue;
    }
}
