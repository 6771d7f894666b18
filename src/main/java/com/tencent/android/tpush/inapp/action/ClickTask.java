/*
 * Task that, when run, marks the cached intent of one message as clicked through MessageManager,
 * using the context and message id captured at construction.
 */
package com.tencent.android.tpush.inapp.action;

import android.content.Context;

import com.tencent.android.tpush.message.MessageManager;
import com.tencent.tpns.baseapi.base.util.TTask;

public final class ClickTask extends TTask {

    final Context context;
    final long msgId;

    public ClickTask(Context context, long msgId) {
        this.context = context;
        this.msgId = msgId;
    }

    @Override
    public void TRun() {
        MessageManager.getInstance().updateCachedMsgIntentToClick(context, msgId);
    }
}
