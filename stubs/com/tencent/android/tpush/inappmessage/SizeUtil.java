/*
 * Stand-in for the push SDK's size helper.
 */
package com.tencent.android.tpush.inappmessage;

import android.content.Context;
import android.content.res.Resources;

public final class SizeUtil {
    public static final int dp20 = dp(20);

    public static final int dp50 = dp(50);

    private SizeUtil() {
    }

    private static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The height of the system's status bar, 0 when it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
