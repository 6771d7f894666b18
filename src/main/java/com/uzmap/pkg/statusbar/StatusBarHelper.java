/*
 * Applies system-bar settings to an Activity's window: status, navigation and cutout colors,
 * status-bar icon darkness, a translucent full-layout status bar, keep-screen-on and fullscreen.
 * The Context entry points resolve the Activity through ActivityUtils and post their work to the
 * UI thread. The Activity overloads act directly on the window. Turning translucency on or off
 * records the choice per Activity hashCode in statusBarStates and attaches or detaches
 * SoftInputHelper. isImmersive reads statusBarStates, and setFullScreen consults it so that it
 * leaves keyboard handling alone for translucent activities. Icon darkness is set through MIUI or
 * Flyme reflection on older systems, and otherwise through the standard light-status-bar flag.
 */
package com.uzmap.pkg.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.deepe.core.app.ActivityUtils;
import com.deepe.core.app.SoftInputHelper;
import com.deepe.core.util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarHelper {

    /***
     * 设置状态栏颜色
     *
     * @param color 状态栏背景色
     * @param navigationColor 导航栏背景色
     */
    public static void setStatusBarColor(Context context, int color, int navigationColor, int cutoutColor, Boolean dark) {
        // A context that does not resolve to an Activity makes the call a no-op.
        final Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        // Window flag and color changes must run on the UI thread. The parameters are captured by
        // the Runnable and applied later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyStatusBarColor(activity, color, navigationColor, cutoutColor, dark);
            }
        });
    }

    /**
     * 设置状态栏透明，或者状态栏恢复透明
     *
     * @param context  上下文
     * @param isShowed 是否显示透明状态栏
     */
    public static void setStatusBarTransparent(Context context, boolean isShowed) {
        final Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // activity is typed Activity, so this resolves to the public Activity overload and
                // does not recurse into this method.
                setStatusBarTransparent(activity, isShowed);
            }
        });
    }

    //设置状态栏颜色
    private static void applyStatusBarColor(Activity activity, int color, int navigationColor, int cutoutColor, Boolean dark) {
        Window window = activity.getWindow();
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Integer.MAX_VALUE means leave this color unchanged. The same sentinel is used for
            // navigationColor and cutoutColor.
            if (Integer.MAX_VALUE != color) {
                // setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is cleared and
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flags are adjusted first.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
            if (Integer.MAX_VALUE != navigationColor) {
                // A navigation color of 0 (fully transparent) is replaced with white, and the
                // draws-backgrounds flag is not added on this branch.
                if (navigationColor == 0) {
                    window.setNavigationBarColor(Color.WHITE);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setNavigationBarColor(navigationColor);
                }
            }
            if (Integer.MAX_VALUE != cutoutColor) {
                // Cutout coloring is skipped below API 28 even when a color is given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    CutoutHelper.applyCutoutColor(activity, cutoutColor);
                }
            }
        }
        // 设置状态栏字体颜色
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && dark != null) {
            if (RomChecker.isMiui() && (sdkVersion < Build.VERSION_CODES.M || RomChecker.getRomVersion() < 9)) {
                setMiuiStatusBarDark(window, dark);
            } else if (RomChecker.isFlyme() && sdkVersion < Build.VERSION_CODES.N) {
                setMeizuStatusBarDark(window, dark);
            } else if (sdkVersion >= Build.VERSION_CODES.M) {
                setLightStatusBarFlag(window, dark);
            }
        }
    }

    public static void setStatusBarTransparent(Activity activity, boolean isShow) {
        if (isShow) {
            setTranslucentStatusBar(activity);
        } else {
            clearTranslucentStatusBar(activity);
        }
    }

    private static void setTranslucentStatusBar(Activity a) {
        Window w = a.getWindow();
        int uiFlags = w.getDecorView().getSystemUiVisibility();
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar, and a
        // transparent color makes the bar fully transparent.
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        w.getDecorView().setSystemUiVisibility(uiFlags);
        // Pre-Lollipop systems also need the translucent-status flag, since they have no
        // setStatusBarColor.
        w.addFlags(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                : WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(Color.TRANSPARENT);
        }
        final ViewGroup content = a.findViewById(android.R.id.content);
        // With no content child, the window flags are still applied, but the keyboard, cutout and
        // state steps are skipped, so isImmersive keeps its previous answer.
        final View c = content.getChildAt(0);
        if (c == null) {
            return;
        }
        c.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        c.requestLayout();
        adjustKeyboardPadding(a, true);
        setShortEdgesCutout(w);
        // Keyed by hashCode. This is the value isImmersive and setFullScreen read back.
        statusBarStates.put(a.hashCode(), true);
    }

    private static void clearTranslucentStatusBar(Activity a) {
        Window w = a.getWindow();
        int uiFlags = w.getDecorView().getSystemUiVisibility();
        uiFlags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        w.getDecorView().setSystemUiVisibility(uiFlags);
        // On Lollipop and up this passes 0, which clears no flag; only pre-Lollipop systems drop
        // the translucent flag here.
        w.clearFlags(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Opaque black replaces the transparent bar.
            w.setStatusBarColor(Color.BLACK);
        }
        final ViewGroup content = a.findViewById(android.R.id.content);
        final View c = content.getChildAt(0);
        if (c == null) {
            return;
        }
        c.setSystemUiVisibility(0);
        c.requestLayout();
        adjustKeyboardPadding(a, false);
        // Runs on the clear path too, so the window keeps the short-edges cutout mode after
        // translucency is turned off.
        setShortEdgesCutout(w);
        statusBarStates.put(a.hashCode(), false);
    }

    private static void adjustKeyboardPadding(Activity a, boolean translucent) {
        Window w = a.getWindow();
        int winMode = w.getAttributes().softInputMode;
        // adjustPan 模式下不做处理
        if ((winMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) != 0) {
            return;
        }
        if (translucent) {
            SoftInputHelper.attach(a);
        } else {
            SoftInputHelper.detach(a);
        }
    }

    /**
     * Returns true only when the reflection succeeds. Any failure, such as the class being absent
     * off MIUI, returns false, and the caller ignores the result either way.
     */
    private static boolean setMiuiStatusBarDark(Window window, boolean darkmode) {
        try {
            if (window != null) {
                Class<?> clazz = window.getClass();
                Class<?> layoutparam = ReflectUtils.loadClass("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutparam.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutparam);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    // setExtraFlags takes a value and a mask: setting the bit asks for dark icons,
                    // and passing 0 with the same mask clears it.
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static field, so it is read with a null instance. The per-window flags
            // are read from the current attributes, and they only take effect once setAttributes
            // writes them back.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    //修改状态栏字体颜色
    private static void setLightStatusBarFlag(Window window, boolean dark) {
        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        // Returns early when the light-status-bar bit already matches dark, avoiding a redundant
        // visibility update; dark true means dark icons.
        if (dark == ((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)) {
            return;
        }
        if (dark) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        decorView.setSystemUiVisibility(vis);
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void setShortEdgesCutout(Window w) {
        // The runtime check keeps this API 28 field from being touched on older systems, which the
        // TargetApi annotation alone does not prevent.
        if (sdkVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            w.setAttributes(lp);
        }
    }

    /**
     * Returns null when the context does not resolve to an Activity.
     */
    public static View getRootView2(Context ctx) {
        final Activity activity = ActivityUtils.getActivity(ctx);
        if (activity == null) {
            return null;
        }
        return activity.getWindow().getDecorView().getRootView();
    }

    /**
     * 设置沉浸模式的默认状态
     */
    public static void setStatusBarImmersive(Activity activity, boolean immersive) {
        setStatusBarTransparent(activity, immersive);
    }

    /**
     * 是否处于“沉浸模式”（全屏模式，状态栏透明）
     */
    public static boolean isImmersive(Activity activity) {
        // An Activity that never had translucency set or cleared with a content child has no entry
        // and reports false.
        Boolean state = statusBarStates.get(activity.hashCode());
        return state != null && state;
    }

    public static int getUiModeBits(Context ctx) {
        return extractUiModeBits(ctx.getResources().getConfiguration().uiMode);
    }

    public static boolean isNightMode(Context ctx) {
        return extractUiModeBits(ctx.getResources().getConfiguration().uiMode) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * For example, a uiMode of 0x21 (night yes plus normal type) masked with 0x30 gives 0x20,
     * which equals UI_MODE_NIGHT_YES.
     */
    public static int extractUiModeBits(int uiMode) {
        return uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public static boolean setKeepScreenOn(Activity activity, boolean keep) {
        Window w = activity.getWindow();
        if (keep) {
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Returns true whether the flag was added or cleared.
        return true;
    }


    public static void restoreStatusBar(Activity activity) {
        // Only detaches the keyboard helper; window flags and the recorded translucent state are
        // left unchanged.
        SoftInputHelper.detach(activity);
    }

    public static void setStatusBarBlack(Activity a) {
        Window w = a.getWindow();
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(Color.BLACK);
        }
    }

    public static void setStatusBarBackground(final Activity a, final Drawable drawable) {
        if (null == drawable) {
            return;
        }
        // Non-color drawables are ignored. A ColorDrawable reports TRANSLUCENT only for partial
        // alpha, so semi-transparent colors are skipped while fully opaque and fully transparent
        // ones are applied.
        if (drawable instanceof ColorDrawable) {
            final ColorDrawable colorDrawable = (ColorDrawable) drawable;
            if (PixelFormat.TRANSLUCENT == colorDrawable.getOpacity()) {
                return;
            }
            final View rootView = a.getWindow().getDecorView().getRootView();
            a.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rootView.setBackground(colorDrawable);
                }
            });
        }
    }

    public static void setFullScreen(Activity activity, boolean isFullScreen, boolean needAdjust) {
        Window w = activity.getWindow();
        if (isFullScreen) {
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (needAdjust) {
            int uiFlags = w.getDecorView().getSystemUiVisibility();
            if (isFullScreen) {
                // IMMERSIVE_STICKY with FULLSCREEN and HIDE_NAVIGATION hides both bars, and they
                // return only transiently on a swipe.
                uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiFlags &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            w.getDecorView().setSystemUiVisibility(uiFlags);
        }
        // A translucent Activity already had SoftInputHelper attached or detached by the
        // translucency path, so keyboard handling is left as that path set it.
        if (isImmersive(activity)) {
            return;
        }
        adjustKeyboardPadding(activity, isFullScreen);
    }

    /**
     * Maps Activity hashCode to the last translucent choice. Entries are written by
     * setTranslucentStatusBar and clearTranslucentStatusBar and are never removed here.
     */
    private static SparseArray<Boolean> statusBarStates = new SparseArray<Boolean>();

    /**
     * Captured once at class load and used interchangeably with Build.VERSION.SDK_INT, which holds
     * the same value.
     */
    static final int sdkVersion = Build.VERSION.SDK_INT;
}
