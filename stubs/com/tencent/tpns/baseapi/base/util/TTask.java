/*
 * Stand-in for the push SDK's task base: a Runnable whose work, TRun, may not throw out of run.
 */
package com.tencent.tpns.baseapi.base.util;

import android.util.Log;

public abstract class TTask implements Runnable {
    public abstract void TRun();

    @Override
    public final void run() {
        try {
            TRun();
        } catch (Throwable e) {
            Log.w("TTask", "task error: " + e);
        }
    }
}
