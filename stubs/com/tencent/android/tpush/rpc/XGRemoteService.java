/*
 * Stand-in for the push SDK's service, which the app declares (through a subclass) so that the SDK
 * has a process entry to keep its connection in. Here it only starts and stays started.
 */
package com.tencent.android.tpush.rpc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGRemoteService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
