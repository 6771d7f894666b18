package com.uzmap.pkg.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the display cutout: the window is laid out into the short edges, and a view of the given
 * colour covers the band that the cutout takes at the top of the decor view.
 */
final class CutoutHelper {
    private static final String CUTOUT_TAG = "statusbar.cutout";

    private CutoutHelper() {
    }

    @TargetApi(Build.VERSION_CODES.P)
    static void applyCutoutColor(Activity activity, int color) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View band = decor.findViewWithTag(CUTOUT_TAG);
        if (band == null) {
            band = new View(activity);
            band.setTag(CUTOUT_TAG);
            decor.addView(band, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cutoutHeight(decor)));
        }
        band.setBackgroundColor(color);
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static int cutoutHeight(View decor) {
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
