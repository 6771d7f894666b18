/*
 * Stand-in for the web-app engine's soft-keyboard helper: while a translucent status bar lets the
 * content run under the system bars, the window no longer resizes for the keyboard, so attach pads
 * the content's bottom by the height the keyboard covers; detach takes that away.
 */
package com.deepe.core.app;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

public final class SoftInputHelper {
    private static final Map<Activity, KeyboardPadding> ATTACHED = new WeakHashMap<>();

    private SoftInputHelper() {
    }

    public static void attach(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null || ATTACHED.containsKey(activity)) {
            return;
        }
        KeyboardPadding padding = new KeyboardPadding(content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(padding);
        ATTACHED.put(activity, padding);
    }

    public static void detach(Activity activity) {
        KeyboardPadding padding = ATTACHED.remove(activity);
        if (padding != null) {
            padding.content.getViewTreeObserver().removeOnGlobalLayoutListener(padding);
            padding.apply(0);
        }
    }

    private static final class KeyboardPadding implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View content;

        KeyboardPadding(View content) {
            this.content = content;
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            apply(Math.max(0, content.getRootView().getHeight() - visible.bottom));
        }

        void apply(int bottom) {
            if (content.getPaddingBottom() != bottom) {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), bottom);
            }
        }
    }
}
