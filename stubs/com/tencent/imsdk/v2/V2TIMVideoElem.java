/*
 * Stand-in for the instant-messaging SDK's video element, which keeps the video and snapshot files it was made from.
 */
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

public class V2TIMVideoElem extends V2TIMElem {
    String videoPath;
    String videoUUID = newUUID();
    int videoSize;
    int duration;
    String snapshotPath;
    String snapshotUUID = newUUID();
    int snapshotSize;
    int snapshotWidth;
    int snapshotHeight;

    V2TIMVideoElem(String videoPath, int duration, String snapshotPath) {
        this.videoPath = videoPath;
        this.duration = duration;
        this.videoSize = (int) size(videoPath);
        this.snapshotPath = snapshotPath;
        this.snapshotSize = (int) size(snapshotPath);
        BitmapFactory.Options bounds = V2TIMImageElem.bounds(snapshotPath);
        this.snapshotWidth = bounds.outWidth;
        this.snapshotHeight = bounds.outHeight;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public int getDuration() {
        return duration;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getSnapshotUUID() {
        return snapshotUUID;
    }

    public int getSnapshotSize() {
        return snapshotSize;
    }

    public int getSnapshotWidth() {
        return snapshotWidth;
    }

    public int getSnapshotHeight() {
        return snapshotHeight;
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        url(videoPath, callback);
    }

    public void getSnapshotUrl(V2TIMValueCallback<String> callback) {
        url(snapshotPath, callback);
    }

    public void downloadVideo(String target, V2TIMDownloadCallback callback) {
        download(videoPath, target, callback);
    }

    public void downloadSnapshot(String target, V2TIMDownloadCallback callback) {
        download(snapshotPath, target, callback);
    }

    @Override
    int type() {
        return 5;
    }
}
