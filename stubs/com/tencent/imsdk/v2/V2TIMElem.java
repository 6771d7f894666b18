/*
 * Stand-in for the instant-messaging SDK's message element: elements of one message form a chain
 * through nextElem. Media elements keep the file they were made from; its "online" copy is that
 * file, and a download copies it to the path asked for, reporting progress.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public abstract class V2TIMElem implements Cloneable {
    /** Progress of a download: bytes copied of the whole. */
    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    V2TIMElem nextElem;

    abstract int type();

    public V2TIMElem getNextElem() {
        return nextElem;
    }

    /** This element as one device holds it: its fields are replaced, never changed in place. */
    V2TIMElem copy() {
        try {
            return (V2TIMElem) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    static String newUUID() {
        return UUID.randomUUID().toString();
    }

    static long size(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The URL of the kept file, given at once, as the device knows it; an error when the file is gone. */
    static void url(String path, V2TIMValueCallback<String> callback) {
        if (path != null && new File(path).isFile()) {
            callback.onSuccess(new File(path).toURI().toString());
        } else {
            callback.onError(IMServer.ERR_INVALID_PARAMETERS, "file not found: " + path);
        }
    }

    /**
     * Copies the kept file to target; the copy is reported in four parts, one every 100 ms, then
     * its success, on the main looper.
     */
    static void download(String source, String target, V2TIMDownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        File from = source == null ? null : new File(source);
        if (from == null || !from.isFile()) {
            main.post(() -> callback.onError(IMServer.ERR_INVALID_PARAMETERS, "file not found: " + source));
            return;
        }
        File to = new File(target);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            main.post(() -> callback.onError(IMServer.ERR_IO, e.getMessage()));
            return;
        }
        long total = from.length();
        for (int part = 1; part <= 4; part++) {
            long done = total * part / 4;
            main.postDelayed(() -> callback.onProgress(new V2ProgressInfo(done, total)), part * 100L);
        }
        main.postDelayed(callback::onSuccess, 500L);
    }
}
