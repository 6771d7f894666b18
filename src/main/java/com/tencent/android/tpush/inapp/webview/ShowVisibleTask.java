/*
 * Makes a prepared message visible after its page is ready. It resizes the WebView using
 * heightZoom or the configured height ratio, chooses the enter animation and the directions
 * allowed for swiping it away, fades and slides it in, and schedules AutoDismissTask on the
 * handler. It then records the show time, reports the display and sends a feedback broadcast. It
 * relies on showInMsg having set displaySize, offsetRatio, templateType and the static paddings,
 * and runs only once containerLayout and the WebView exist.
 */
package com.tencent.android.tpush.inapp.webview;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.android.tpush.common.BroadcastAgent;
import com.tencent.android.tpush.inapp.action.InMsgHelper;
import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.inapp.model.DispCtrl;
import com.tencent.android.tpush.inapp.model.InMsgBean;
import com.tencent.android.tpush.inapp.display.SwipeOutListener;
import com.tencent.android.tpush.inapp.stat.InnerMessageReporter;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tencent.tpns.baseapi.base.util.TTask;

public final class ShowVisibleTask extends TTask {
    /**
     * Height-to-width ratio to use instead of the configured one; a value of 0 or less falls back
     * to dispContent.heightRatio.
     */
    final double heightZoom;
    final InMsgWebView inMsgWebView;

    public ShowVisibleTask(InMsgWebView inMsgWebView, double heightZoom) {
        this.inMsgWebView = inMsgWebView;
        this.heightZoom = heightZoom;
    }

    @Override
    public final void TRun() {
        if (inMsgWebView.containerLayout != null && inMsgWebView.webView != null && inMsgWebView.msgData != null) {
            // Status 2 is set before the prepare-to-show check; if that check fails the task stops
            // and the layout stays invisible.
            inMsgWebView.dismissStatus = 2;
            if (!InMsgHelper.updateMessageManagerInMsgPrepareToShow(inMsgWebView.context, inMsgWebView.msgData.pushMessage)) {
                return;
            }
            // A positive blockTouch replaces the pass-through listener from showInMsg with one
            // that consumes every touch, so the activity below receives none.
            if (inMsgWebView.msgData.dispContent.blockTouch > 0) {
                inMsgWebView.containerLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }

            // 调整大小
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inMsgWebView.webView.getLayoutParams();
            double widthRatio = inMsgWebView.msgData.dispContent.widthRatio;
            int minDisplayLength = Math.min(inMsgWebView.displaySize.x, inMsgWebView.displaySize.y);
            if (widthRatio > 0 && widthRatio <= 1.0) {
                layoutParams.width = (int) (minDisplayLength * widthRatio);
            } else {
                InMsgLogger.info("InMsgWebView", "invalid inMsg width: " + widthRatio);
                return;
            }

            // Example: heightZoom 1.25 with a width of 864 gives a height of 1080, which is then
            // clamped to the free height as in showInMsg.
            double heightRatio = heightZoom;
            if (heightZoom <= 0.0)
                heightRatio = inMsgWebView.msgData.dispContent.heightRatio;
            if (heightRatio > 0) {
                InMsgLogger.info("InMsgWebView", "showVisible heightZoom: " + heightRatio + ", resize webView");
                layoutParams.height = (int) (layoutParams.width * heightRatio);
                int maxHeight = inMsgWebView.displaySize.y - InMsgWebView.paddingTop - InMsgWebView.paddingBottom;
                if (layoutParams.height > maxHeight) {
                    double ratio = maxHeight * 1.0 / layoutParams.height;
                    layoutParams.height = maxHeight;
                    layoutParams.width = (int) (layoutParams.width * ratio);
                }
                InMsgLogger.info("InMsgWebView", "showVisible width: " + layoutParams.width + ", height: " + layoutParams.height);
                inMsgWebView.webView.setLayoutParams(layoutParams);
                // The offset is recomputed with the new height using the offsetRatio chosen in
                // showInMsg, so the message stays at the same relative position.
                double offsetY = (inMsgWebView.displaySize.y - InMsgWebView.paddingTop - InMsgWebView.paddingBottom - layoutParams.height) * inMsgWebView.offsetRatio + InMsgWebView.paddingTop;
                InMsgLogger.info("InMsgWebView", "showVisible offsetY: " + offsetY);
                inMsgWebView.webView.setY((float) offsetY);
            } else {
                InMsgLogger.info("InMsgWebView", "showVisible invalid height: " + heightRatio);
                return;
            }

            TranslateAnimation translateAnimation = null;
            inMsgWebView.animationType = 0;
            double actionTimeSec = 0.5;
            DispCtrl dispCtrl = inMsgWebView.msgData.dispCtrl;
            if (dispCtrl != null) {
                if (dispCtrl.showAnimTime > 0.0) {
                    actionTimeSec = dispCtrl.showAnimTime;
                }
                inMsgWebView.animationType = dispCtrl.animateType;
            }
            SwipeOutListener swipeOutListener = new SwipeOutListener(inMsgWebView);
            // The swipe thresholds are a quarter of the width and half of the height, for example
            // 216 and 540 for an 864x1080 view; they are set only when positive, so a zero size
            // keeps the listener's own values.
            int slideHorizontalOffset = layoutParams.width / 4;
            int slideVerticalOffset = layoutParams.height / 2;
            if (slideHorizontalOffset > 0)
                swipeOutListener.horizontalThreshold = slideHorizontalOffset;
            if (slideVerticalOffset > 0)
                swipeOutListener.verticalThreshold = slideVerticalOffset;
            InMsgLogger.info("InMsgWebView", "templateType: " + inMsgWebView.templateType + ", animationType: " + inMsgWebView.animationType);
            // With templateType 1, types 1 and 2 slide in from a full parent height above or
            // below, types 3 and 4 slide in from one view width to the left or right, and other
            // values only fade. Other templates support only the vertical types 1 and 2.
            if (inMsgWebView.templateType == 1) {
                switch (inMsgWebView.animationType) {
                    case 1:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    case 2:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    case 3:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    case 4:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    default:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        break;
                }
            } else {
                switch (inMsgWebView.animationType) {
                    case 1:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    case 2:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
                        break;
                    default:
                        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                }
            }
            // With templateType 1, the allowed swipe directions follow swipeDirection; otherwise
            // they follow animationType, and each unlisted case uses all four flags false.
            if (inMsgWebView.templateType == 1) {
                if (inMsgWebView.swipeDirection == 0) {
                    swipeOutListener.setEnabledDirections(true, true, true, false);
                } else if (inMsgWebView.swipeDirection == 1) {
                    swipeOutListener.setEnabledDirections(true, false, true, true);
                } else {
                    swipeOutListener.setEnabledDirections(false, false, false, false);
                }
            } else {
                if (inMsgWebView.animationType == 1) {
                    swipeOutListener.setEnabledDirections(false, true, false, false);
                } else if (inMsgWebView.animationType == 2) {
                    swipeOutListener.setEnabledDirections(false, false, false, true);
                } else {
                    swipeOutListener.setEnabledDirections(false, false, false, false);
                }
            }
            inMsgWebView.webView.setOnTouchListener(swipeOutListener);

            // Only the translation gets the accelerate-decelerate curve; the fade is linear. Both
            // use the show time, which defaults to 0.5 s (500 ms) and follows any positive
            // showAnimTime.
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            double duration = actionTimeSec * 1000;
            animationSet.setDuration((long) duration);

            // Made visible just before the animation starts, so the view does not appear at its
            // final place first.
            inMsgWebView.containerLayout.setVisibility(View.VISIBLE);
            inMsgWebView.containerLayout.startAnimation(animationSet);

            try {
                // Auto-dismiss is scheduled only when dispCtrl and the handler exist; a showTime
                // of 0 or less becomes 5 s, for example 8 gives 8000 ms. Errors here are ignored
                // so the reporting below still runs.
                if (inMsgWebView.msgData != null && inMsgWebView.msgData.dispCtrl != null && inMsgWebView.handler != null) {
                    int showTimeSec = inMsgWebView.msgData.dispCtrl.showTime;
                    if (showTimeSec <= 0)
                        showTimeSec = 5;
                    // The task is created once and reused, so swipeOutDismiss can cancel the same
                    // instance through the handler.
                    if (inMsgWebView.autoDismissTask == null)
                        inMsgWebView.autoDismissTask = inMsgWebView.new AutoDismissTask();
                    inMsgWebView.handler.postDelayed(inMsgWebView.autoDismissTask, showTimeSec * 1000);
                }
            } catch (Throwable e) {}
            // Stores the time of this display in shared preferences under a fixed key.
            SharePrefsUtil.setLong(inMsgWebView.context, "com.tencent.android.tpush.inMsg.lastShowTime", System.currentTimeMillis());

            InnerMessageReporter.reportStatus(inMsgWebView.context, inMsgWebView.msgData.pushMessage);
            Context context = inMsgWebView.context;
            InMsgBean msgBean = inMsgWebView.msgData;
            try {
                // Sends the feedback broadcast with TPUSH.FEEDBACK set to 10 and
                // notificationActionType set to -1; a failure is only logged.
                Intent intent = InMsgHelper.buildIntent(msgBean);
                intent.setAction("com.tencent.android.xg.vip.action.FEEDBACK");
                intent.putExtra("TPUSH.FEEDBACK", 10);
                intent.putExtra("notificationActionType", -1);
                BroadcastAgent.sendBroadcast(context, intent);
            } catch (Throwable e) {
                InMsgLogger.warn("InMsgHelper", "sendFeedbackShowedBroadcast error: " + e.toString());
            }
        }
    }
}
