/*
 * Keeps at most one FloatWindowView attached to the system WindowManager and decides how it
 * presents a FloatWindowInfo. showFloatWindow creates and attaches the view once, registers it
 * with TrafficMonitor, then dispatchFloatWindowState picks a display mode and records the activity
 * to open. The view reports clicks and the end of its hide animation back through
 * FloatWindowViewListener. Clicks launch the recorded activity, and removeFloatWindow detaches the
 * view. The layout parameters outlive the view, so the window reappears where it was last left.
 */
package com.leo.wifi.ui.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.utils.DeviceUtils;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.TrafficMonitor;

public class FloatWindowHelper implements FloatWindowView.FloatWindowViewListener {
    /**
     * Default click target when no specific activity is pending.
     */
    private static final String HOME_ACTIVITY = "com.leo.wifi.ui.HomeActivity";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile FloatWindowHelper instance;

    /**
     * Created on the first show and never cleared, so position changes made by the view or by edge
     * snapping carry over to the next show.
     */
    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager = (WindowManager) WMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

    /**
     * Screen size is read once when the singleton is built and used for the initial position and
     * for edge snapping.
     */
    private int screenWidth = ScreenUtils.getScreenWidth(WMApplication.getInstance());
    private int screenHeight = ScreenUtils.getScreenHeight(WMApplication.getInstance());

    private FloatWindowView floatWindowView;

    private OnDismissListener dismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    public static FloatWindowHelper getInstance() {
        if (instance == null) {
            synchronized (FloatWindowHelper.class) {
                if (instance == null) {
                    instance = new FloatWindowHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 准备跳转到的Activity类名
     */
    private String pendingClassName;

    private FloatWindowHelper() {

    }

    /**
     * Safe to call when nothing is shown. It snaps the saved x to the nearer screen edge,
     * unregisters and releases the view, and detaches it. The reference is cleared even if the
     * window manager rejects the removal.
     */
    public void removeFloatWindow() {
        if (floatWindowView != null) {
            DebugLog.info("FloatWindowHelper", "removeFloatWindow");
            if (layoutParams != null) {
                // With a 1080 px wide screen, x = 300 snaps to 0 and x = 700 snaps to 1080.
                if (layoutParams.x < screenWidth / 2) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.x = screenWidth;
                }
            }
            TrafficMonitor.getInstance().removeListener(floatWindowView);
            floatWindowView.release();
            try {
                // A view that was never attached, or was already detached, makes removeView throw.
                // The exception is ignored so cleanup still completes.
                windowManager.removeView(floatWindowView);
            } catch (Exception e) {
            }
            floatWindowView = null;
        }
    }

    /**
     * A second call while the window is shown skips creation and only re-dispatches the new info
     * to the existing view. If attaching fails, everything is undone and the info is not
     * dispatched.
     */
    public void showFloatWindow(FloatWindowInfo info, boolean pressBack) {
        if (floatWindowView == null) {
            floatWindowView = new FloatWindowView(WMApplication.getInstance());
            // Parameters are built only once; later shows reuse the saved ones, including the last
            // x and y.
            if (layoutParams == null) {
                DebugLog.info("FloatWindowHelper", "new mFloatWindowParams");
                layoutParams = new WindowManager.LayoutParams();
                if (DeviceUtils.useToastWindow()) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else if (Build.VERSION.SDK_INT >= 26) {
                    // System alert windows are refused from API 26 on; overlays use this type.
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                layoutParams.format = PixelFormat.RGBA_8888;
                // NOT_TOUCH_MODAL lets touches outside the small window reach the apps beneath.
                // NOT_FOCUSABLE keeps key events such as Back away from it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner. On
                // a 1080x1920 screen the first show starts at x = 1080, y = 960, the middle of the
                // right edge.
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.width = FloatWindowView.layoutWidth;
                layoutParams.height = FloatWindowView.layoutHeight;
                layoutParams.x = screenWidth;
                layoutParams.y = screenHeight / 2;
            }
            floatWindowView.setFloatWindowParams(layoutParams);
            floatWindowView.setFloatWindowViewListener(this);
            floatWindowView.prepare();
            TrafficMonitor.getInstance().addListener(floatWindowView);
            // Listener registration and prepare happen before addView, so a failed add must
            // reverse them to avoid a detached view still receiving traffic updates.
            try {
                windowManager.addView(floatWindowView, layoutParams);
            } catch (Exception e) {
                DebugLog.error("FloatWindowHelper", e.getMessage());
                TrafficMonitor.getInstance().removeListener(floatWindowView);
                floatWindowView.release();
                floatWindowView = null;
                return;
            }
            // Asks the monitor to push current data so the new view doesn't wait for the next
            // update.
            TrafficMonitor.getInstance().refresh();
        }
        dispatchFloatWindowState(info, pressBack);
    }

    /**
     * Sets both the view's mode and pendingClassName, which onInfoClicked later uses as the click
     * target. Order of tests matters: the STATUS_WIFI_SINGAL_NORMAL case is checked first, then
     * incomplete or already-sticky info, and anything left is complete exception info.
     */
    private void dispatchFloatWindowState(FloatWindowInfo info, boolean pressBack) {
        // Matches only info built for STATUS_WIFI_SINGAL_NORMAL, which carries a jump class but no
        // exception message.
        if (!TextUtils.isEmpty(info.jumpClsName) && info.exceptionState != null && info.exceptionState == FloatWindowType.STATUS_WIFI_SINGAL_NORMAL) {
            pendingClassName = info.jumpClsName;
            floatWindowView.isNormalMode = true;
            // 当前wifi信号正常时的浮窗
            floatWindowView.showNormalSignal(info);
        } else if ((!pressBack && info.sticky) ||
                TextUtils.isEmpty(info.jumpClsName) || TextUtils.isEmpty(info.exceptionMessage) || info.exceptionState == null) {
            // 返回键产生的浮窗，点击回到首页面
            if (pressBack) {
                // Reached only when pressBack is true and the info lacks one of jump class,
                // message or exception state; complete exception info takes the sticky branch
                // instead.
                pendingClassName = HOME_ACTIVITY;
                floatWindowView.isNormalMode = true;
                floatWindowView.showBackState(info);
            } else {
                // An info already marked sticky and shown again without Back lands here, so a
                // repeat exception appears as a normal exception popup rather than sticky again.
                if (info.exceptionState != null) {
                    pendingClassName = info.jumpClsName;
                    floatWindowView.isNormalMode = false;
                    floatWindowView.showException(info);
                } else {
                    pendingClassName = HOME_ACTIVITY;
                    floatWindowView.isNormalMode = true;
                    floatWindowView.showStatus(info);
                }

            }
        } else {
            // 常驻状态的异常浮窗
            pendingClassName = info.jumpClsName;
            // Marking the caller's info sticky changes how the same object is routed next time.
            // Example: a fresh SINGAL_FALL info shown twice without Back is sticky the first time
            // and a plain exception the second.
            info.sticky = true;
            floatWindowView.isNormalMode = false;
            floatWindowView.showStickyException(info);
        }
    }

    /**
     * True from a successful attach until removal; a failed attach leaves it false.
     */
    public boolean isShowing() {
        return floatWindowView != null;
    }

    @Override
    public void onInfoClicked(FloatWindowInfo info) {
        // pendingClassName is cleared only after a successful launch, so a failure keeps the
        // target for the next click. Any exception, including an unknown class name, is swallowed
        // and the window stays up.
        try {
            String className = HOME_ACTIVITY;
            if (!TextUtils.isEmpty(pendingClassName)) {
                className = pendingClassName;
                floatWindowView.isNormalMode = true;
                if (info != null) {
                    reportException(info.exceptionState);
                }
            }
            DebugLog.info("FloatWindowHelper", "onPerformClick-->>" + className);
            // The class is resolved before the window is removed, so a bad name leaves the window
            // in place.
            Class cls = Class.forName(className);
            UbcEventReporter.onEventCrashSent();
            // The window is detached and the dismiss listener told before the activity starts. The
            // listener is not called when the view hides on its own.
            removeFloatWindow();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            Utility.startActivityByClass(WMApplication.getInstance(), cls);
            pendingClassName = null;
        } catch (Exception e) {
        }
    }

    /**
     * Each of the four exception types is reported with its own code string. Null and all other
     * types report nothing.
     */
    private void reportException(FloatWindowType state) {
        if (state != null) {
            switch (state) {
                case EXCEPTION_WIFI_SECURITY_PING_FAILED:
                    UbcEventReporter.onEventFloatingActivity("1");
                    break;
                case EXCEPTION_WIFI_SECURITY_UNUSE_CHECK:
                    UbcEventReporter.onEventFloatingActivity("2");
                    break;
                case EXCEPTION_WIFI_SINGAL_FALL:
                    UbcEventReporter.onEventFloatingActivity("3");
                    break;
                case EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD:
                    UbcEventReporter.onEventFloatingActivity("4");
                    break;
            }
        }
    }

    @Override
    public void onHideFinished() {
        // Called by the view once its hide animation ends, so the detached view is also released
        // and unregistered.
        removeFloatWindow();
    }

    /**
     * Holds a single listener; each call replaces the previous one, and null disables the
     * callback.
     */
    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
