/*
 * Stand-in for the web-app engine's application delegate: a module's hook that the engine calls
 * when the app is created and when its activity resumes, pauses or finishes.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public abstract class ApplicationDelegate {
    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }

    public void onActivityResume(Activity activity, AppInfo appInfo) {
    }

    public void onActivityPause(Activity activity, AppInfo appInfo) {
    }

    public void onActivityFinish(Activity activity, AppInfo appInfo) {
    }

    public boolean supportMulti() {
        return false;
    }
}
