/*
 * Stand-in for the instant-messaging SDK's image element, which keeps the image file it was made from; its one image serves as original, large and thumbnail.
 */
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    /** The image in one of its sizes: 0 original, 1 thumbnail, 2 large. */
    public static class V2TIMImage {
        final int type;
        final String uuid = newUUID();
        final String path;
        final int size;
        final int width;
        final int height;

        V2TIMImage(int type, String path, int size, int width, int height) {
            this.type = type;
            this.path = path;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        public int getType() {
            return type;
        }

        public String getUUID() {
            return uuid;
        }

        public int getSize() {
            return size;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return path == null ? null : new File(path).toURI().toString();
        }

        public void downloadImage(String target, V2TIMDownloadCallback callback) {
            download(path, target, callback);
        }
    }

    String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
        BitmapFactory.Options bounds = bounds(path);
        for (int type = 0; type < 3; type++) {
            imageList.add(new V2TIMImage(type, path, (int) size(path), bounds.outWidth, bounds.outHeight));
        }
    }

    /** The width and height of the image file, read without decoding it; 0 when it is none. */
    static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (path != null && new File(path).isFile()) {
            BitmapFactory.decodeFile(path, bounds);
        }
        bounds.outWidth = Math.max(0, bounds.outWidth);
        bounds.outHeight = Math.max(0, bounds.outHeight);
        return bounds;
    }

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    @Override
    int type() {
        return 3;
    }
}
