/*
 * Base for a draggable float-window view: subclasses supply initView, onTouchMove and onTouchUp,
 * and this class turns drag gestures into WindowManager layout updates. A down event records the
 * touch point inside the view and on screen. Each move then repositions the window through
 * moveWindow, which does nothing until layout params are set and the view is attached. alignToEdge
 * snaps the window to the left or right edge.
 */
package com.leo.wifi.ui.floatwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ScreenUtils;

public abstract class FloatWindowBaseView extends FrameLayout {

    public float rawX, rawY;
    public float downRawX, downRawY;
    public float downX, downY;
    private int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    private WindowManager.LayoutParams floatWindowParams;
    public Context context;
    boolean attached = false;

    /**
     * 初始化view
     */
    public abstract void initView();
    /**
     * 处理手指触摸移动事件
     */
    public abstract void onTouchMove();
    /**
     * 处理手指离开屏幕事件
     */
    public abstract void onTouchUp();

    public FloatWindowBaseView(Context context) {
        super(context);
        this.context = context;
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.screenHeight = ScreenUtils.getScreenHeight(context);
        this.statusBarHeight = FloatWindowContentBuilder.getStatusBarHeight(context);
        attached = false;
        // initView runs last, after screen size and status bar height are cached, so subclass
        // setup can read them.
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugLog.log("FloatWindowBaseView","onTouchEvent:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY()-statusBarHeight;
                rawX = event.getRawX();
                rawY = event.getRawY()-statusBarHeight;
                break;
            case MotionEvent.ACTION_MOVE:
                // onTouchMove runs before rawX and rawY are updated, so the subclass still sees
                // the previous position.
                onTouchMove();
                rawX = event.getRawX();
                rawY = event.getRawY()-statusBarHeight;
                moveWindow(rawX);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    public WindowManager.LayoutParams getFloatWindowParams() {
        return floatWindowParams;
    }

    public void setFloatWindowParams(WindowManager.LayoutParams floatWindowParams) {
        this.floatWindowParams = floatWindowParams;
    }

    /**
     * 移动窗口
     */
    public void moveWindow(float offset) {
        if (floatWindowParams == null || !attached) {
            return;
        }
        // Subtracting the touch offset inside the view keeps the grabbed point under the finger: a
        // finger at x 500 grabbing the view at x 40 puts the window at x 460.
        floatWindowParams.x = (int) (offset - downX);
        floatWindowParams.y = (int) (rawY - downY);
        WindowManager wm = (WindowManager) WMApplication.getInstance().getSystemService(android.content.Context.WINDOW_SERVICE);
        wm.updateViewLayout(this, floatWindowParams);
    }

    /**
     * 调整窗口位置到屏幕边缘
     */
    public void alignToEdge() {
        // Expects params to be set. With width 1080, x 700 gives |700-1080| = 380 < 540 and snaps
        // right to x 1080; x 300 gives 780 and snaps left to x 0, since moveWindow subtracts downX
        // again.
        if (Math.abs(floatWindowParams.x - screenWidth) < screenWidth / 2) {
            moveWindow(screenWidth + downX);
        } else {
            moveWindow(downX);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        DebugLog.traceEnter();
        super.onAttachedToWindow();
        attached = true;
        DebugLog.traceExit();
    }

    @Override
    protected void onDetachedFromWindow() {
        DebugLog.traceEnter();
        super.onDetachedFromWindow();
        attached = false;
        DebugLog.traceExit();
    }
    /**
     * Clears the flag without waiting for onDetachedFromWindow, so moveWindow ignores calls from
     * then on.
     */
    public void markDetached() {
        attached = false;
    }
}
