/*
 * Stand-in for the web-app engine's launcher activity, the one activity the app's pages run in;
 * declared in the manifest so that notifications and in-app messages can open it.
 */
package com.uzmap.pkg;

import android.app.Activity;

public class LauncherUI extends Activity {
}
