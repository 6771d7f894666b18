/*
 * Touch listener that recognizes swipes on an in-app message web view: it records the ACTION_DOWN
 * point and, on ACTION_UP, compares the displacement with a horizontal threshold (SizeUtil.dp20)
 * and a vertical one (SizeUtil.dp50). For each direction that passes and is enabled it sets
 * showStatus to 2 and calls swipeOutDismiss with code 1 for left, 2 for up, 3 for right or 4 for
 * down. It returns false for every event, so the view still receives the touches.
 */
package com.tencent.android.tpush.inapp.display;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.inapp.webview.InMsgWebView;
import com.tencent.android.tpush.inappmessage.SizeUtil;

public final class SwipeOutListener implements View.OnTouchListener {

    private InMsgWebView webView;
    private float downX;
    private float downY;

    public int horizontalThreshold;
    public int verticalThreshold;

    /**
     * All four directions start disabled, so no swipe dismisses until setEnabledDirections turns
     * some on.
     */
    private boolean leftEnabled;
    private boolean upEnabled;
    private boolean rightEnabled;
    private boolean downEnabled;

    public SwipeOutListener(InMsgWebView webView) {
        this.webView = webView;
        horizontalThreshold = SizeUtil.dp20;
        verticalThreshold = SizeUtil.dp50;
    }

    public void setEnabledDirections(boolean leftEnabled, boolean upEnabled, boolean rightEnabled, boolean downEnabled) {
        this.leftEnabled = leftEnabled;
        this.upEnabled = upEnabled;
        this.rightEnabled = rightEnabled;
        this.downEnabled = downEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a view every event is passed on unhandled.
        if (webView == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                InMsgLogger.info("InMsgSwipeOutListener", "onTouchEvent: " + event.getAction() + ", x: " + downX + ", y: " + downY);
                return false;
            }
            case MotionEvent.ACTION_UP: {
                float x = event.getX();
                float y =  event.getY();
                InMsgLogger.info("InMsgSwipeOutListener", "onTouchEvent: " + event.getAction() + ", x: " + x + ", y: " + y);
                // 移动距离在阈值内即算点击
                if ((downY - y) > verticalThreshold || (downX - x) > horizontalThreshold || (x - downX) > horizontalThreshold) {
                    // These three tests are independent, so a diagonal move past both the
                    // horizontal and the up threshold matches two directions.
                    if (downX - x > horizontalThreshold) {
                        InMsgLogger.info("InMsgSwipeOutListener", "finger move left ");
                        if (leftEnabled) {
                            webView.showStatus = 2;
                            webView.swipeOutDismiss(1);
                        }
                    }

                    if (x - downX > horizontalThreshold) {
                        InMsgLogger.info("InMsgSwipeOutListener", "finger move right ");
                        if (rightEnabled) {
                            webView.showStatus = 2;
                            webView.swipeOutDismiss(3);
                        }
                    }

                    if ((downY - y) > verticalThreshold) {
                        InMsgLogger.info("InMsgSwipeOutListener", "finger move up ");
                        if (upEnabled) {
                            webView.showStatus = 2;
                            webView.swipeOutDismiss(2);
                        }
                    }
                } else if (y - downY > verticalThreshold) {
                    InMsgLogger.info("InMsgSwipeOutListener", "finger move down ");
                    if (downEnabled) {
                        webView.showStatus = 2;
                        webView.swipeOutDismiss(4);
                    }
                } else {
                    InMsgLogger.info("InMsgSwipeOutListener", "finger click");
                }

                return false;
            }
            default: {
                return false;
            }
        }
    }

}
