/*
 * Runs as one Robolectric test started from main. The steps travel in a system property, and the
 * test builds LauncherUI, gives it a plain content view and prints the window state before the
 * first step and after each one. apply maps each step to one StatusBarHelper call, and color turns
 * hex text into an int. describe prints the window flags, bar colours, system UI flags and cutout
 * mode, the helper's immersive, night and ui-mode queries, and a tree of the root view's
 * backgrounds and bottom paddings. The process exits with 1 when the test fails, after printing
 * each failure's trace.
 */
package statusbar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.uzmap.pkg.LauncherUI;
import com.uzmap.pkg.statusbar.StatusBarHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the status-bar helper: starts an activity, applies the helper's calls from the
 * arguments and prints the window's state after each. Arguments, one step each:
 * {@code color=STATUS,NAVIGATION,CUTOUT,DARK} (colours as hex AARRGGBB or "keep", DARK true, false
 * or "keep"), {@code transparent=on|off}, {@code immersive=on|off}, {@code fullscreen=on|off},
 * {@code keep=on|off}, {@code black}, {@code background=AARRGGBB}, {@code restore}.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarExample {
    public static void main(String[] args) {
        // The test method takes no arguments, so the steps are joined with spaces here and split
        // again in run().
        System.setProperty("statusbar.steps", String.join(" ", args));
        Result result = new JUnitCore().run(StatusBarExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(LauncherUI.class).setup().get();
        activity.setContentView(new View(activity));
        System.out.println("start -> " + describe(activity));
        // With no arguments the property is empty and split gives one empty string, which the
        // isEmpty check skips.
        for (String step : System.getProperty("statusbar.steps").trim().split("\\s+")) {
            if (!step.isEmpty()) {
                apply(activity, step);
                System.out.println(step + " -> " + describe(activity));
            }
        }
    }

    private static void apply(Activity activity, String step) {
        // Splits at the first '=' only. A step without '=' gets an empty value, so on is false.
        String[] kv = step.split("=", 2);
        String value = kv.length > 1 ? kv[1] : "";
        boolean on = "on".equals(value);
        switch (kv[0]) {
            case "color":
                // Four comma-separated parts are needed; fewer throw
                // ArrayIndexOutOfBoundsException. Example: color=ff000000,keep,keep,true sets a
                // black status bar, passes MAX_VALUE for the other two colours and TRUE for dark.
                String[] p = value.split(",");
                StatusBarHelper.setStatusBarColor(activity, color(p[0]), color(p[1]), color(p[2]),
                    "keep".equals(p[3]) ? null : Boolean.valueOf(p[3]));
                break;
            case "transparent":
                // The cast to Context picks the Context overload of setStatusBarTransparent.
                StatusBarHelper.setStatusBarTransparent((android.content.Context) activity, on);
                break;
            case "immersive":
                StatusBarHelper.setStatusBarImmersive(activity, on);
                break;
            case "fullscreen":
                // The third argument is always true here; only the on/off flag comes from the
                // step.
                StatusBarHelper.setFullScreen(activity, on, true);
                break;
            case "keep":
                StatusBarHelper.setKeepScreenOn(activity, on);
                break;
            case "black":
                StatusBarHelper.setStatusBarBlack(activity);
                break;
            case "background":
                StatusBarHelper.setStatusBarBackground(activity, new ColorDrawable(color(value)));
                break;
            case "restore":
                StatusBarHelper.restoreStatusBar(activity);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static int color(String hex) {
        // Parsed as a long so eight-digit AARRGGBB values above 7fffffff fit before the cast.
        // Example: ff000000 becomes -16777216. keep becomes Integer.MAX_VALUE.
        return "keep".equals(hex) ? Integer.MAX_VALUE : (int) Long.parseLong(hex, 16);
    }

    private static String describe(Activity activity) {
        Window w = activity.getWindow();
        View root = StatusBarHelper.getRootView2(activity);
        StringBuilder views = new StringBuilder();
        describe(root, views);
        return String.format("flags=0x%08x status=#%08x navigation=#%08x systemUi=0x%x cutoutMode=%d immersive=%b night=%b uiModeBits=0x%x decor=%s",
            w.getAttributes().flags, w.getStatusBarColor(), w.getNavigationBarColor(),
            w.getDecorView().getSystemUiVisibility(), w.getAttributes().layoutInDisplayCutoutMode,
            StatusBarHelper.isImmersive(activity), StatusBarHelper.isNightMode(activity),
            StatusBarHelper.getUiModeBits(activity), views);
    }

    /**
     * Writes the class name, a ColorDrawable background as #AARRGGBB and a nonzero bottom padding.
     * Children follow depth-first in brackets, separated by commas.
     */
    private static void describe(View view, StringBuilder out) {
        out.append(view.getClass().getSimpleName());
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            out.append(String.format("(#%08x)", ((ColorDrawable) background).getColor()));
        }
        if (view.getPaddingBottom() != 0) {
            out.append("(paddingBottom=").append(view.getPaddingBottom()).append(')');
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            out.append('[');
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(i == 0 ? "" : ",");
                describe(((ViewGroup) view).getChildAt(i), out);
            }
            out.append(']');
        }
    }
}
