/*
 * Stand-in for the instant-messaging SDK's sound element, which keeps the file it was made from.
 */
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    String path;
    String uuid = newUUID();
    int dataSize;
    int duration;

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
        this.dataSize = (int) size(path);
    }

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getDuration() {
        return duration;
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        url(path, callback);
    }

    public void downloadSound(String target, V2TIMDownloadCallback callback) {
        download(path, target, callback);
    }

    @Override
    int type() {
        return 4;
    }
}
