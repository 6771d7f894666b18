/*
 * Stand-in for the instant-messaging SDK's file element, which keeps the file it was made from.
 */
package com.tencent.imsdk.v2;

public class V2TIMFileElem extends V2TIMElem {
    String path;
    String fileName;
    String uuid = newUUID();
    int fileSize;

    V2TIMFileElem(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
        this.fileSize = (int) size(path);
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUUID() {
        return uuid;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * The SDK returns the uploaded file's server download URL; this returns the local file's URI.
     */
    public void getUrl(V2TIMValueCallback<String> callback) {
        url(path, callback);
    }

    public void downloadFile(String target, V2TIMDownloadCallback callback) {
        download(path, target, callback);
    }

    @Override
    int type() {
        return 6;
    }
}
