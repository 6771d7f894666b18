/*
 * Forwards each activity resume and pause from the app to the push SDK as activity started and
 * stopped. Finish and application-create do nothing, and supportMulti returns true.
 */
package com.tools.tpnspushplus;

import android.app.Activity;
import android.content.Context;

import com.tencent.android.tpush.XGPushManager;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class TpnsPushPlusDelegate extends ApplicationDelegate {

	@Override
	public void onActivityResume(final Activity activity, AppInfo appInfo) {
		XGPushManager.onActivityStarted(activity);
	}

	@Override
	public void onActivityPause(final Activity activity, AppInfo appInfo) {
		XGPushManager.onActivityStoped(activity);
	}

	@Override
	public void onActivityFinish(final Activity activity, AppInfo appInfo){

	}

	@Override
	public void onApplicationCreate(final Context context, AppInfo appInfo){

	}

	@Override
	public boolean supportMulti() {
		return true;
	}

}
