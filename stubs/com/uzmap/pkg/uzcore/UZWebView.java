/*
 * Stand-in for the web-app engine's web view, which is not here: the web view that the app's pages
 * run in and that the engine hands to each module. It knows the app's widget folder (where
 * config.xml and res/ lie) and turns the engine's path schemes into file paths.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

public class UZWebView extends WebView {
    private final File widget;

    public UZWebView(Context context, File widget) {
        super(context);
        this.widget = widget;
    }

    public File getWidget() {
        return widget;
    }

    /**
     * widget:// is the app's folder, res:// its res folder, fs:// the app's files folder and
     * cache:// its cache folder; content:// and plain paths are left as they are.
     */
    public String makeRealPath(String path) {
        if (path == null) {
            return null;
        }
        String[][] schemes = {
            {"widget://", widget.getAbsolutePath()},
            {"res://", new File(widget, "res").getAbsolutePath()},
            {"fs://", new File(getContext().getFilesDir(), "fs").getAbsolutePath()},
            {"cache://", getContext().getCacheDir().getAbsolutePath()},
        };
        for (String[] scheme : schemes) {
            if (path.startsWith(scheme[0])) {
                return new File(scheme[1], path.substring(scheme[0].length())).getAbsolutePath();
            }
        }
        return path;
    }
}
