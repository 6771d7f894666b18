/*
 * Stand-in for the push SDK's broadcast helper: sends within the app's own package.
 */
package com.tencent.android.tpush.common;

import android.content.Context;
import android.content.Intent;

public final class BroadcastAgent {
    private BroadcastAgent() {
    }

    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
