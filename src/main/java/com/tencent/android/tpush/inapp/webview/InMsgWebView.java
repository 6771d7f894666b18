/*
 * Shows an in-app message as a WebView laid over the top activity's decor view, then removes it
 * and frees the WebView. load posts InitWebViewTask to the main looper; that task builds the
 * WebView, calls setClickActions, showInMsg (which attaches the view hidden) and loadInMsgUrl.
 * ShowVisibleTask later makes the view visible and schedules AutoDismissTask, and every dismissal
 * path ends in swipeOutDismiss, which animates out, removes the views and calls destroyWebView.
 * The handler, containerLayout, container and webView fields are shared with those tasks, and the
 * static paddings are shared by every instance and read by ShowVisibleTask.
 */
package com.tencent.android.tpush.inapp.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.android.tpush.common.AppInfos;
import com.tencent.android.tpush.inapp.action.InMsgHelper;
import com.tencent.android.tpush.inapp.display.ActionCallback;
import com.tencent.android.tpush.inapp.display.InitCallback;
import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.inapp.model.InMsgBean;
import com.tencent.android.tpush.inapp.model.InMsgElement;
import com.tencent.android.tpush.inapp.stat.InnerMessageReporter;
import com.tencent.android.tpush.inappmessage.SizeUtil;
import com.tencent.android.tpush.stat.lifecycle.MtaActivityLifeCycle;
import com.tencent.tpns.baseapi.base.logger.TBaseLogger;
import com.tencent.tpns.baseapi.base.util.TTask;

import java.util.HashMap;

import org.json.JSONObject;

public final class InMsgWebView {

    /**
     * Holds the application context taken in the constructor; work that needs an activity
     * (starting intents, reading the decor view) goes through the activity field that
     * InitWebViewTask sets.
     */
    public Context context;
    public InMsgBean msgData;

    /**
     * Maps each element's eleId to its click callback and is created lazily by setClickActions; a
     * later element with the same eleId replaces the earlier callback.
     */
    public HashMap<String, ActionCallback> clickActions;

    /**
     * Decor view size in pixels measured by showInMsg; ShowVisibleTask reuses it to resize the
     * WebView, so showInMsg must succeed first.
     */
    Point displaySize;
    /**
     * Full-screen vertical layout added to the decor view that holds the WebView; the show and
     * exit animations run on it.
     */
    LinearLayout containerLayout;
    /**
     * The activity decor view that containerLayout is attached to; swipeOutDismiss needs it
     * non-null, and destroyWebView clears it.
     */
    private ViewGroup container;
    /**
     * Main-looper handler created by load; it is null before load and again once destroyWebView
     * has run, which turns dismiss and destroyWebView into no-ops.
     */
    public Handler handler;
    WebView webView;
    Activity activity;
    private boolean showing;
    /**
     * Created lazily by ShowVisibleTask and posted on the handler after showTime; the same
     * instance is what later removeCallbacks calls target.
     */
    AutoDismissTask autoDismissTask;
    /**
     * Copied from dispContent and required to be greater than 0; the value 1 makes the animations
     * follow swipeDirection, while any other value makes them follow animationType.
     */
    int templateType;
    /**
     * Set by ShowVisibleTask from dispCtrl.animateType, staying 0 when dispCtrl is absent.
     */
    int animationType;
    /**
     * 0 for a message in the upper half (offset ratio at most 0.5) and 1 for the lower half;
     * showInMsg chooses it and the swipe and auto-dismiss code read it.
     */
    int swipeDirection = 0;
    /**
     * Vertical position inside the free space between the paddings, clamped to the range 0 to 1.
     */
    double offsetRatio;
    /**
     * ShowVisibleTask sets it to 2; swipeOutDismiss sets it to 3 once the exit animation starts
     * and returns early when it is already 3, so a second dismiss does nothing.
     */
    public volatile int dismissStatus = 0;
    /**
     * A click with status 0 sets it to 1; swipeOutDismiss reports delivery when it equals 2.
     */
    public volatile int showStatus = 0;

    /**
     * Static, so a measured status bar height or bottom inset persists across messages; the
     * defaults 40 and 20 stay in use only until a positive value is measured.
     */
    static int paddingTop = 40;
    static int paddingBottom = 20;

    public InMsgWebView(Context context, InMsgBean inMsgBean) {
        // Only the application context is kept, so this object does not hold the caller's context.
        this.context = context.getApplicationContext();
        this.msgData = inMsgBean;
    }

    /**
     * Starts loading on the main thread, where the web view lives: the handler set here is the
     * one dismiss and the tasks use, and destroyWebView clears it.
     */
    public final void load(InitCallback initCallback) {
        // Created here rather than in the constructor, so a message that was never loaded has no
        // handler and dismiss does nothing.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new InitWebViewTask(this, initCallback));
    }

    /**
     * Posts swipeOutDismiss(0) to the main thread, which fades the view out without any
     * translation; it does nothing once the handler is null.
     */
    public final void dismiss() {
        if (handler != null) {
            handler.post(new TTask() {
                @Override
                public final void TRun() {
                    swipeOutDismiss(0);
                }
            });
        }
    }

    /**
     * Builds one ActionCallback per element with a non-empty eleId and returns true whenever
     * eleIds is non-null, even if no callback was added; it returns false for missing data or on
     * an exception. Each callback first launches the element's target, then reschedules the
     * auto-dismiss, then reports the click.
     */
    final boolean setClickActions() {
        boolean isSetOk = false;
        try {
            if (msgData != null && msgData.eleIds != null) {
                if (clickActions == null) {
                    clickActions = new HashMap<>();
                }
                for (final InMsgElement element : msgData.eleIds) {
                    // The id, target and action type are copied into finals so that each callback
                    // captures its own element's values.
                    final String eleIdStr = element.eleId;
                    if (TextUtils.isEmpty(eleIdStr))
                        continue;
                    final String target = element.activity;
                    final int actionType = element.actionType;
                    ActionCallback onClickListener = new ActionCallback() {
                        @Override
                        public final void onAction(int clickStatus) {
                            try {
                                Intent intent = new Intent();
                                switch (actionType) {
                                    case 1: {
                                        // Action 1 treats the target as a class name inside this
                                        // app's package and starts it from the current activity.
                                        intent.setComponent(new ComponentName(context, target));
                                        intent.setPackage(context.getPackageName());
                                        activity.startActivity(intent);
                                    }
                                    break;
                                    case 2: {
                                        // Action 2 opens the target as a URI with ACTION_VIEW in a
                                        // new task.
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(target));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    }
                                    break;
                                    case 3: {
                                        // Action 3 parses the target as an intent: URI, then
                                        // clears the component and selector and strips the four
                                        // URI-grant flags, so the resulting intent is resolved
                                        // only by its view action and data.
                                        intent = Intent.parseUri(target, Intent.URI_INTENT_SCHEME);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setComponent(null);
                                        intent.setSelector(null);
                                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                        activity.startActivity(intent);
                                    }
                                    break;
                                    case 4: {
                                        // open the notification settings, falling back to the app details page
                                        Activity settingsActivity = activity;
                                        try {
                                            Intent settingsIntent = new Intent();
                                            settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", settingsActivity.getPackageName());
                                            settingsIntent.putExtra("android.intent.extra.CHANNEL_ID", settingsActivity.getApplicationInfo().uid);
                                            settingsIntent.putExtra("app_package", settingsActivity.getPackageName());
                                            settingsIntent.putExtra("app_uid", settingsActivity.getApplicationInfo().uid);
                                            settingsActivity.startActivity(settingsIntent);
                                        } catch (Throwable e) {
                                            Intent settingsIntent = new Intent();
                                            settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            settingsIntent.setData(Uri.fromParts("package", settingsActivity.getPackageName(), null));
                                            settingsActivity.startActivity(settingsIntent);
                                        }
                                    }
                                    break;
                                    default:
                                        InMsgLogger.info("InMsgWebView", "webView eleId " + eleIdStr + " invalid clickActionType " + actionType);
                                        break;
                                }
                            } catch (Throwable e) {
                                InMsgLogger.warn("InMsgWebView", "webView eleId clicked startActivity error: " + e.toString());
                            }
                            try {
                                // Status 0 restarts the auto-dismiss countdown so the message
                                // closes 200 ms after the click, posted on containerLayout's
                                // queue.
                                if (clickStatus == 0) {
                                    if (autoDismissTask != null) {
                                        showStatus = 1;
                                        containerLayout.removeCallbacks(autoDismissTask);
                                        containerLayout.postDelayed(autoDismissTask, 200);
                                    }
                                }
                                // The element with id close reports delivery, marks the stored
                                // message cancelled and sends the feedback broadcast with flag
                                // true; every other id reports an element click, marks the message
                                // clicked and sends the broadcast with flag false.
                                if ("close".equals(eleIdStr)) {
                                    // if eleId == close
                                    InnerMessageReporter.reportDelivery(context, msgData.pushMessage);
                                    InMsgHelper.updateInMsgDBToCancel(context, msgData.pushMessage.getMsgId());
                                    InMsgHelper.sendFeedbackClickedBroadcast(context, actionType, target, true, msgData);
                                } else {
                                    InnerMessageReporter.reportElement(context, msgData.pushMessage, eleIdStr);
                                    final long msgId = msgData.pushMessage.getMsgId();
                                    InMsgHelper.updateInMsgDBToClick(context, msgId);
                                    InMsgHelper.sendFeedbackClickedBroadcast(context, actionType, target, false, msgData);
                                }
                            } catch (Throwable e) {
                                InMsgLogger.warn("InMsgWebView", "webView eleId clicked report error: " + e.toString());
                            }
                        }
                    };
                    InMsgLogger.info("InMsgWebView", "webView add clickAction eleId: " + eleIdStr + ", target: " + target + ", actionType: " + actionType);
                    clickActions.put(eleIdStr, onClickListener);
                }
                isSetOk = true;
            }
        } catch (Throwable e) {
            InMsgLogger.warn("InMsgWebView", "webView setOnClickActions error: " + e.toString());
        }
        return isSetOk;
    }

    /**
     * Returns false when display content or its URL is missing, or when loadUrl throws; true only
     * means loading began, and load errors arrive later through InMsgWebViewClient.
     */
    final boolean loadInMsgUrl() {
        if (msgData == null || msgData.dispContent == null)
            return false;
        try {
            String contentUrl = msgData.dispContent.contentUrl;
            if (TextUtils.isEmpty(contentUrl)) {
                InMsgLogger.warn("InMsgWebView","load InMsg error: empty InMsg content url");
                return false;
            }
            webView.loadUrl(contentUrl);
            return true;
        } catch (Throwable e) {
            InMsgLogger.warn("InMsgWebView", "webView loadInMsgUrl error: " + e.toString());
            return false;
        }
    }

    /**
     * Measures the top activity's decor view, sizes and places the WebView, and attaches it inside
     * a hidden containerLayout; ShowVisibleTask makes it visible later. It needs activity and
     * webView to be set and returns false on a zero-size decor view, an invalid ratio or
     * templateType, or any exception.
     */
    final boolean showInMsg() {
        boolean isShowOk = false;
        try {
            if (containerLayout == null) {
                containerLayout = new LinearLayout(context);
            }
            if (msgData != null && msgData.dispContent != null) {
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                // 获取 状态栏高度
                int statusBarHeight = SizeUtil.getStatusBarHeight(context);
                // A status bar height of 0 or less keeps the previous static value.
                if (statusBarHeight > 0) {
                    paddingTop = statusBarHeight;
                }
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Treats the part of the decor view below the visible frame as bottom inset; for
                // example, a decor height of 2340 with rect.bottom 2214 gives 126 px.
                int bottom = decorView.getHeight() - rect.bottom;
                if (bottom > 0) {
                    paddingBottom = bottom;
                }
                InMsgLogger.info("InMsgWebView", "padding top: " + paddingTop + ", bottom: " + paddingBottom);
                container = decorView;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                containerLayout.setLayoutParams(layoutParams);
                containerLayout.setGravity(Gravity.TOP);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapLayoutParams.gravity = Gravity.CENTER;

                // The decor view has zero size before its first layout; returning here leaves
                // containerLayout unattached, so a later swipeOutDismiss goes to its else branch.
                if (container.getWidth() <= 0 || container.getHeight() <= 0) {
                    InMsgLogger.warn("InMsgWebView", "activityContentViewGroup invalid getWidth or getHeight");
                    return false;
                }
                displaySize = new Point(container.getWidth(), container.getHeight());
                InMsgLogger.info("InMsgWebView", "displaySize x: " + displaySize.x + ", y: " + displaySize.y);
                // The width is based on the shorter side, so the message keeps the same width in
                // landscape as in portrait.
                int minDisplayLength = Math.min(displaySize.x, displaySize.y);

                double widthRatio = msgData.dispContent.widthRatio;
                // Example: a 1080x2340 decor view with widthRatio 0.8 gives a width of 864, and
                // heightRatio 1.5 then gives a height of 1296.
                if (widthRatio > 0 && widthRatio <= 1.0) {
                    wrapLayoutParams.width = (int) (minDisplayLength * widthRatio);
                } else {
                    InMsgLogger.info("InMsgWebView", "invalid inMsg width: " + widthRatio);
                    return false;
                }
                double heightRatio = msgData.dispContent.heightRatio;
                if (heightRatio > 0) {
                    wrapLayoutParams.height = (int) (wrapLayoutParams.width * heightRatio);
                } else {
                    InMsgLogger.info("InMsgWebView", "invalid inMsg height: " + heightRatio);
                    return false;
                }
                // When the height exceeds the free height, both sides are scaled by the same
                // factor to keep the aspect ratio; for example, with 1000 px free, height 1296
                // becomes 1000 and width 864 becomes 666.
                if (wrapLayoutParams.height > displaySize.y - paddingTop - paddingBottom) {
                    double ratio = (displaySize.y - paddingTop - paddingBottom) * 1.0 / wrapLayoutParams.height;
                    wrapLayoutParams.height = displaySize.y - paddingTop - paddingBottom;
                    wrapLayoutParams.width = (int) (wrapLayoutParams.width * ratio);
                }
                InMsgLogger.info("InMsgWebView", "inMsg width: " + wrapLayoutParams.width + ", height: " + wrapLayoutParams.height);

                webView.setLayoutParams(wrapLayoutParams);
                // Alpha 0, so the area around the page content stays see-through.
                webView.setBackgroundColor(0x00FFFFFF);

                templateType = msgData.dispContent.templateType;
                if (templateType <= 0) {
                    InMsgLogger.warn("InMsgWebView", "invalid templateType: " + templateType);
                    return false;
                }
                // Ratios up to 0.5 count as the upper half (swipeDirection 0), with negative
                // values clamped to 0; ratios above 0.5 count as the lower half (1), with values
                // above 1 clamped to 1.
                if (msgData.dispContent.offsetRatio <= 0.5) {
                    if (msgData.dispContent.offsetRatio < 0) {
                        offsetRatio = 0;
                    } else {
                        offsetRatio = msgData.dispContent.offsetRatio;
                    }
                    swipeDirection = 0;
                } else if (msgData.dispContent.offsetRatio > 0.5) {
                    if (msgData.dispContent.offsetRatio > 1.0) {
                        offsetRatio = 1.0;
                    } else {
                        offsetRatio = msgData.dispContent.offsetRatio;
                    }
                    swipeDirection = 1;
                } else {
                    offsetRatio = msgData.dispContent.offsetRatio;
                    swipeDirection = 2;
                }

                // Example: for a decor height of 2340, paddings of 80 and 126, a height of 1296
                // and a ratio of 0.5, the offset is (2340-80-126-1296)*0.5+80 = 499.
                double offsetY = (displaySize.y - paddingTop - paddingBottom - wrapLayoutParams.height) * offsetRatio + paddingTop;
                InMsgLogger.info("InMsgWebView", "inMsg offsetY: " + offsetY);
                webView.setY((float) offsetY);
                // Both touch listeners return false, so touches pass through to the activity until
                // ShowVisibleTask installs its own listeners.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                containerLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                // Kept invisible while the page loads; only ShowVisibleTask switches it to
                // visible.
                containerLayout.setVisibility(View.INVISIBLE);
                container.addView(containerLayout);
                containerLayout.addView(webView);
                isShowOk = true;
            }
        } catch (Throwable e) {
            TBaseLogger.e("InMsg-TPush - " + "InMsgWebView", "inMsg show error: " + e.toString());
        }
        return isShowOk;
    }

    /**
     * Returns the message's contentJson with nightMode, width and height in dp, and, when they are
     * empty, name.text filled with the app name and smallIcon with a base64 PNG data URI. It
     * returns "" without display content, the raw value when contentJson is empty, and the
     * unmodified string if parsing or any step throws.
     */
    public final String loadInMsgData() {
        if (msgData == null || msgData.dispContent == null)
            return "";
        String data = msgData.dispContent.contentJson;
        if (TextUtils.isEmpty(data))
            return data;
        try {
            final JSONObject jsonObject = new JSONObject(data);
            jsonObject.put("nightMode", context != null ? InMsgHelper.isNightMode(context) : 0);
            Point msgPoint = new Point(0, 0);
            // The do-while(false) lets each break skip the size calculation, leaving width and
            // height at 0.
            do {
                Activity activityContext =  MtaActivityLifeCycle.getCurrentTopActivity();
                if (activityContext == null ||context == null)
                    break;
                FrameLayout activityContentViewGroup = (FrameLayout) activityContext.getWindow().getDecorView();
                if (activityContentViewGroup.getWidth() <= 0 || activityContentViewGroup.getHeight() <= 0)
                    break;
                // Uses whichever activity is on top now, not the activity field, and a local size
                // rather than the displaySize field.
                Point displaySize = new Point(activityContentViewGroup.getWidth(), activityContentViewGroup.getHeight());
                int minDisplayLength = Math.min(displaySize.x, displaySize.y);
                double widthRatio = msgData.dispContent.widthRatio;
                double heightRatio = msgData.dispContent.heightRatio;
                double realHeight = 0;
                if (widthRatio > 0 && widthRatio <= 1.0) {
                    // Width is truncated to whole pixels first, and height stays 0 when
                    // heightRatio is not positive; unlike showInMsg, no clamp to the padded
                    // display height is applied here.
                    double realWidth = (int) (minDisplayLength * widthRatio);
                    if (heightRatio > 0.0) {
                        realHeight = realWidth * heightRatio;
                    }
                    msgPoint = new Point(SizeUtil.pxToDp(context, (int) realWidth), SizeUtil.pxToDp(context, (int) realHeight));
                } else {
                    InMsgLogger.info("InMsgWebView", "invalid inMsg width: " + widthRatio);
                    break;
                }
            } while (false);
            // 追加数据
            jsonObject.put("width", msgPoint.x);
            jsonObject.put("height", msgPoint.y);
            final JSONObject name = jsonObject.optJSONObject("name");
            // The name object is filled in only when it already exists and its text is empty; a
            // missing name is not added.
            if (name != null && TextUtils.isEmpty(name.optString("text"))) {
                String appName = AppInfos.getApplicationName(context);
                if (!TextUtils.isEmpty(appName)) {
                    name.put("text", appName);
                    jsonObject.put("name", name);
                }
            }
            if (TextUtils.isEmpty(jsonObject.optString("smallIcon"))) {
                String appIcon = InMsgHelper.getAppIconBase64(context);
                if(!TextUtils.isEmpty(appIcon)) {
                    jsonObject.put("smallIcon", "data:image/png;base64," + appIcon);
                }
            }
            data = jsonObject.toString();
        } catch (Throwable e) {
            InMsgLogger.warn("InMsgWebView", "loadInMsgData error: " + e.toString());
        }
        return data;
    }

    /**
     * Forwards the event code for this message's push data and does nothing when context or
     * msgData is null.
     */
    public final void reportEvent(int event) {
        if (context != null && msgData != null) {
            InnerMessageReporter.reportPushAction(context, msgData.pushMessage, event);
        }
    }

    /**
     * Queues the WebView cleanup on the handler and then clears the handler at once, so later
     * dismiss or destroy calls become no-ops while the already queued cleanup still runs.
     */
    private void destroyWebView() {
        if (handler != null) {
            handler.post(new TTask() {
                @Override
                public final void TRun() {
                    containerLayout = null;
                    container = null;
                    InMsgLogger.info("InMsgWebView", "webView destroyed msgId: " + msgData.pushMessage.getMsgId());
                    if (webView != null) {
                        webView.stopLoading();
                        webView.clearHistory();
                        webView.clearCache(true);
                        // The page is replaced with a blank one before the WebView is destroyed,
                        // and the field is cleared so that later code sees no WebView.
                        webView.loadUrl("about:blank");
                        webView.freeMemory();
                        webView.destroy();
                        webView = null;
                    }
                }
            });
            handler = null;
        }
    }

    /**
     * The argument picks the exit direction: 1 moves left by the parent's width, 2 up, 3 right, 4
     * down, and any other value only fades. It needs containerLayout, container and handler;
     * without them it logs and frees any WebView, which is the case when showInMsg failed.
     */
    public final void swipeOutDismiss(int animationType) {
        if (containerLayout != null && container != null && handler != null) {
            if (dismissStatus == 3)
                return;
            InMsgLogger.info("InMsgWebView", "swipeOutDismiss dismissStatus = " + showStatus);
            // Reports delivery before the exit when showStatus is 2.
            if (showStatus == 2)
                InnerMessageReporter.reportDelivery(context, msgData.pushMessage);
            try {
                // Cancels a pending auto-dismiss on the handler, so it cannot start a second exit.
                if (autoDismissTask != null)
                    handler.removeCallbacks(autoDismissTask);
                // Exit time defaults to 0.5 s and is replaced by any positive exitAnimTime; for
                // example, 0.3 gives 300 ms.
                double actionTimeSec = 0.5;
                if (msgData.dispCtrl != null && msgData.dispCtrl.exitAnimTime > 0.0) {
                    actionTimeSec = msgData.dispCtrl.exitAnimTime;
                }
                AnimationSet exitAnimationSet = new AnimationSet(false);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                exitAnimationSet.addAnimation(alphaAnimation);
                TranslateAnimation translateAnimation;
                switch (animationType) {
                    case 1:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    case 2:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1);
                        break;
                    case 3:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    case 4:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
                        break;
                    default:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        break;
                }
                exitAnimationSet.addAnimation(translateAnimation);
                double duration = actionTimeSec * 1000;
                exitAnimationSet.setDuration((long) duration);
                // Set before the animation starts, so any call arriving during the exit returns at
                // the guard above.
                dismissStatus = 3;
                containerLayout.startAnimation(exitAnimationSet);
                // Removal is delayed by the same duration as the animation, and the null check
                // covers the case where the fields were already cleared by then.
                container.postDelayed(new TTask() {
                    @Override
                    public final void TRun() {
                        if (container != null && containerLayout != null) {
                            InMsgLogger.info("InMsgWebView", "removeViews: " + msgData.pushMessage.getMsgId());
                            try {
                                containerLayout.removeAllViews();
                                container.removeView(containerLayout);
                                showing = false;
                                destroyWebView();
                            } catch (Throwable e) {
                                InMsgLogger.warn("InMsgWebView", "webView dismiss error: " + e.toString());
                            }
                        }
                    }
                }, (long) duration);
            } catch (Throwable e) {
                InMsgLogger.warn("InMsgWebView", "swipeOutDismiss error: " + e.toString());
            }
        } else {
            InMsgLogger.warn("InMsgWebView", "swipeOutDismiss mContainer null or activityContentViewGroup null");
            if (webView != null)
                destroyWebView();
        }
    }

    /**
     * Chooses the exit direction when the display time runs out. With templateType 1, an
     * upper-half message leaves upward (2) and a lower-half one downward (4); otherwise
     * animationType 1, which enters from above, exits up, and 2, which enters from below, exits
     * down. Every other case only fades.
     */
    final class AutoDismissTask extends TTask {
        @Override
        public final void TRun() {
            switch (templateType) {
                case 1: {
                    switch (swipeDirection) {
                        case 0:
                            swipeOutDismiss(2);
                            break;
                        case 1:
                            swipeOutDismiss(4);
                            break;
                        default:
                            swipeOutDismiss(0);
                            break;
                    }
                }
                break;
                default: {
                    switch (animationType) {
                        case 1:
                            swipeOutDismiss(2);
                            break;
                        case 2:
                            swipeOutDismiss(4);
                            break;
                        default:
                            swipeOutDismiss(0);
                            break;
                    }
                }
            }
        }
    }
}
