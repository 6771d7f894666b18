/*
 * Exercises StatusBarHelper's static window calls on a LauncherUI activity under Robolectric and
 * reads the results back from the window: its colours, attributes, decor-view system UI flags and
 * views. start() builds a fresh activity with a plain content view before each test, since whether
 * the content frame has a child decides if immersive state is recorded. ROM version checks are
 * driven by overriding system properties, and night mode by resource qualifiers. The keyboard
 * helper is counted through the view tree's global-layout listeners.
 */
package com.uzmap.pkg.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uzmap.pkg.LauncherUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class StatusBarHelperTest {
    /**
     * Passed for any colour to leave that colour as it is.
     */
    private static final int KEEP = Integer.MAX_VALUE;

    private Activity activity;

    private Window window;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LauncherUI.class).setup().get();
        // Gives the content frame a child; without one, the immersive state is not recorded, as
        // the bare-activity test shows.
        activity.setContentView(new View(activity));
        window = activity.getWindow();
    }

    private int systemUi() {
        return window.getDecorView().getSystemUiVisibility();
    }

    private boolean lightStatusBar() {
        // True when the light-status-bar flag, which asks for dark status text, is set on the
        // decor view.
        return (systemUi() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void colourCallSetsStatusNavigationCutoutAndDarkText() {
        // The arguments are the status, navigation and cutout colours, then whether the status
        // text is dark.
        StatusBarHelper.setStatusBarColor(activity, 0xFF2196F3, 0xFF101010, 0xFF00FF00, true);
        assertEquals(0xFF2196F3, window.getStatusBarColor());
        assertEquals(0xFF101010, window.getNavigationBarColor());
        assertTrue(lightStatusBar());
        // The window is laid out into the short-edge cutout, and a band view tagged
        // statusbar.cutout is painted with the cutout colour.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
            window.getAttributes().layoutInDisplayCutoutMode);
        View band = window.getDecorView().findViewWithTag("statusbar.cutout");
        assertEquals(0xFF00FF00, ((ColorDrawable) band.getBackground()).getColor());

        // KEEP keeps all three colours, while false clears the dark-text flag.
        StatusBarHelper.setStatusBarColor(activity, KEEP, KEEP, KEEP, false);
        assertEquals(0xFF2196F3, window.getStatusBarColor());
        assertEquals(0xFF101010, window.getNavigationBarColor());
        assertFalse(lightStatusBar());
    }

    @Test
    public void navigationColourZeroGivesWhiteAndTheCutoutAndTextStillApply() {
        // A navigation colour of 0 is replaced by white rather than left as transparent black.
        StatusBarHelper.setStatusBarColor(activity, 0xFF000001, 0, 0xFF00FF00, true);
        assertEquals(0xFF000001, window.getStatusBarColor());
        assertEquals(Color.WHITE, window.getNavigationBarColor());
        View band = window.getDecorView().findViewWithTag("statusbar.cutout");
        assertEquals(0xFF00FF00, ((ColorDrawable) band.getBackground()).getColor());
        assertTrue(lightStatusBar());
    }

    @Test
    public void oldMiuiGetsItsOwnDarkTextCallInsteadOfTheFlag() {
        // MIUI V8 is parsed as version 8, which takes MIUI's own dark-text route, so the standard
        // flag stays clear.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        StatusBarHelper.setStatusBarColor(activity, KEEP, KEEP, KEEP, true);
        assertTrue(RomChecker.isMiui());
        assertEquals(8, RomChecker.getRomVersion());
        assertFalse(lightStatusBar());

        // From V12 on, the standard flag is set.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        StatusBarHelper.setStatusBarColor(activity, KEEP, KEEP, KEEP, true);
        assertTrue(lightStatusBar());
    }

    @Test
    public void transparentOnAndOffAndImmersiveState() {
        StatusBarHelper.setStatusBarTransparent(activity, true);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        // Both layout flags are needed to draw under the status bar; the mask checks only those
        // two.
        int fullscreen = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        assertEquals(fullscreen, systemUi() & fullscreen);
        assertTrue(StatusBarHelper.isImmersive(activity));

        // Turning immersive off paints the bar black and clears both layout flags.
        StatusBarHelper.setStatusBarImmersive(activity, false);
        assertEquals(Color.BLACK, window.getStatusBarColor());
        assertEquals(0, systemUi() & fullscreen);
        assertFalse(StatusBarHelper.isImmersive(activity));
        StatusBarHelper.restoreStatusBar(activity);
    }

    @Test
    public void withoutAContentChildTheStateIsNotRecorded() {
        // No setContentView here, so the content frame has no child.
        Activity bare = Robolectric.buildActivity(LauncherUI.class).setup().get();
        StatusBarHelper.setStatusBarTransparent(bare, true);
        assertEquals(Color.TRANSPARENT, bare.getWindow().getStatusBarColor());
        // The colour still changes, but the immersive state is not recorded.
        assertFalse(StatusBarHelper.isImmersive(bare));
    }

    @Test
    public void fullScreenKeepScreenOnBlackBackgroundNightAndRoot() {
        // Entering full screen sets FLAG_FULLSCREEN and hides the navigation bar.
        StatusBarHelper.setFullScreen(activity, true, true);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((systemUi() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        View content = activity.findViewById(android.R.id.content);
        // Leaving clears FLAG_FULLSCREEN, but the hide-navigation bit is expected to remain.
        StatusBarHelper.setFullScreen(activity, false, false);
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((systemUi() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        assertTrue(StatusBarHelper.setKeepScreenOn(activity, true));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        StatusBarHelper.setStatusBarBlack(activity);
        assertEquals(Color.BLACK, window.getStatusBarColor());

        // An opaque drawable becomes the decor background.
        StatusBarHelper.setStatusBarBackground(activity, new ColorDrawable(0xFF112233));
        assertEquals(0xFF112233, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
        // A half-transparent one (alpha 0x80) is ignored, so the earlier colour stays.
        StatusBarHelper.setStatusBarBackground(activity, new ColorDrawable(0x80FFFFFF));
        assertEquals(0xFF112233, ((ColorDrawable) window.getDecorView().getBackground()).getColor());

        assertSame(window.getDecorView(), StatusBarHelper.getRootView2(activity));
        // extractUiModeBits keeps only the night bits: 0x21 masked with UI_MODE_NIGHT_MASK (0x30)
        // gives 0x20, which is UI_MODE_NIGHT_YES, and TYPE_NORMAL (1) gives 0.
        assertEquals(0, StatusBarHelper.extractUiModeBits(Configuration.UI_MODE_TYPE_NORMAL));
        assertTrue(StatusBarHelper.extractUiModeBits(0x21) == Configuration.UI_MODE_NIGHT_YES);
        assertFalse(StatusBarHelper.isNightMode(activity));
        // The full-screen calls kept the same content view.
        assertEquals(content, activity.findViewById(android.R.id.content));
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeIsReadFromTheConfiguration() {
        assertTrue(StatusBarHelper.isNightMode(activity));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, StatusBarHelper.getUiModeBits(activity));
    }

    /** How many global-layout listeners the view's tree has: the keyboard helper adds one. */
    private static int layoutListeners(View view) throws Exception {
        // Reads ViewTreeObserver's private listener list by reflection; a null list means no
        // listeners have been added yet.
        java.lang.reflect.Field field = android.view.ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(view.getViewTreeObserver());
        if (listeners == null) {
            return 0;
        }
        // size is looked up on the list's runtime class.
        java.lang.reflect.Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    @Test
    public void leavingFullScreenWhileImmersiveKeepsTheKeyboardHelper() throws Exception {
        View content = activity.findViewById(android.R.id.content);
        int before = layoutListeners(content);
        // Entering full screen adds one global-layout listener, and leaving removes it.
        StatusBarHelper.setFullScreen(activity, true, false);
        assertEquals(before + 1, layoutListeners(content));
        StatusBarHelper.setFullScreen(activity, false, false);
        assertEquals(before, layoutListeners(content));

        // Once the bar is transparent, leaving full screen leaves one extra listener in place.
        StatusBarHelper.setStatusBarTransparent(activity, true);
        StatusBarHelper.setFullScreen(activity, false, false);
        assertEquals(before + 1, layoutListeners(content));
    }
}
