/*
 * Owns one floating window that holds the lock-screen ad above the keyguard, with a sliding drawer
 * inside it. The constructor inflates the container and fills a single LayoutParams that is reused
 * for every later call. show adds the window at the expanded height with the drawer open; hide
 * shrinks the window back to wrap-content and removes it. Drawer callbacks switch the window
 * between the collapsed and expanded heights. The added flag records whether the view is attached,
 * and show, hide and the delayed resize after a scroll all check it.
 */
package com.leo.commonadimpl.screenlock;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.MainThreads;
import com.leo.commonadimpl.screenlock.widget.MultipleOrientationSlidingDrawer;
import com.leo.wifi.R;

public class ScreenLockNativeAdWindowManager {
    private View containerView; // 锁屏广告容器布局
    private WindowManager windowManager; // 窗口管理器
    private WindowManager.LayoutParams layoutParams; // 窗口
    private Context context;

    /**
     * Pixel sizes read from dimension resources; the window height is switched between them as the
     * drawer opens and closes.
     */
    private int collapsedHeight, expandedHeight; // 预期折叠和展开状态下的广告窗口高度

    /**
     * Set only by show and cleared only by hide; the delayed resize after a scroll does nothing
     * while this is false.
     */
    private boolean added; // 是否已添加到窗口
    private MultipleOrientationSlidingDrawer drawer; // 多方向滑块
    private ImageView expandArrow; // 展开箭头按钮

    public ScreenLockNativeAdWindowManager(Context context) {
        this.layoutParams = new WindowManager.LayoutParams();
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        initContainerView();
    }

    /**
     * If an earlier view exists it is removed from the window manager first. When called from the
     * constructor, containerView is still null, so nothing is removed.
     */
    private void initContainerView() {
        expandedHeight = context.getResources().getDimensionPixelOffset(R.dimen.screen_lock_ad_expanded_height);
        collapsedHeight = context.getResources().getDimensionPixelOffset(R.dimen.screen_lock_ad_collapsed_height);

        if (containerView != null) {
            windowManager.removeView(containerView);
        }
        // Inflated with the application context and no parent, because the view is attached
        // straight to the window manager rather than to a view tree.
        containerView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.screen_lock_ad_container_layout, null);

        // A system-level window type combined with FLAG_SHOW_WHEN_LOCKED draws over the keyguard;
        // from API 26 apps may only add the overlay type.
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the window reach
        // what lies below.
        layoutParams.type = android.os.Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Anchored top-left with no offset and full width, so the window spans the top of the
        // screen with a content-sized height until show sets an explicit one.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A transparent pixel format keeps any part of the window that the layout does not cover
        // see-through.
        layoutParams.format = PixelFormat.TRANSPARENT;

        initDrawer();
    }

    private void initDrawer() {
        expandArrow = (ImageView) containerView.findViewById(R.id.expand_arrow_iv);
        drawer = (MultipleOrientationSlidingDrawer) containerView.findViewById(R.id.drawer);

        // 滑块设置
        drawer.setHandlePadding(0);
        drawer.setHandlePosition(MultipleOrientationSlidingDrawer.HandlePosition.LEFT);
        drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                Logger.debug("ScreenLockNativeAdWindowManager", "onDrawerOpened");
                AdEventReporter.report("011411", "");
                // The window grows to the expanded height so the opened drawer's content fits
                // inside the window bounds.
                expandWindowHeight();
                expandArrow.setImageResource(R.mipmap.icon_up);
            }
        });
        drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                Logger.debug("ScreenLockNativeAdWindowManager", "onDrawerClosed");
                AdEventReporter.report("011410","");
                collapseWindowHeight();
                expandArrow.setImageResource(R.mipmap.icon_lower);
            }
        });
        drawer.setOnDrawerScrollListener(new MultipleOrientationSlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                Logger.debug("ScreenLockNativeAdWindowManager", "onScrollStarted");
                // Expanding as soon as a drag begins gives the drawer the full height to move
                // through during the scroll.
                expandWindowHeight();
            }

            @Override
            public void onScrollEnded() {
                Logger.debug("ScreenLockNativeAdWindowManager", "onScrollEnded");
                // After 500 ms the height is matched to the state the drawer settled in. The added
                // check keeps updateViewLayout from running on a view that hide removed during the
                // delay.
                MainThreads.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!added) {
                            return;
                        }
                        if (drawer.isOpened()) {
                            expandWindowHeight();
                        } else {
                            collapseWindowHeight();
                        }
                    }
                }, 500);
            }
        });
        // The drawer starts closed; show opens it after adding the window.
        drawer.close();
    }

    private void collapseWindowHeight() {
        int height = collapsedHeight;
        // Equal heights skip updateViewLayout. This must only be reached while the view is
        // attached, because updateViewLayout throws for a view the window manager does not hold.
        if (layoutParams.height != height) {
            Logger.debug("ScreenLockNativeAdWindowManager", "resetHeightWhenClose, window current height="
                    + layoutParams.height + ", to height=" + height);
            layoutParams.height = height;
            windowManager.updateViewLayout(containerView, layoutParams);
        }
    }

    private void expandWindowHeight() {
        int height = expandedHeight;
        if (layoutParams.height != expandedHeight) {
            Logger.debug("ScreenLockNativeAdWindowManager", "resetHeightWhenClose, window current height="
                    + layoutParams.height + ", to height=" + height);
            layoutParams.height = expandedHeight;
            windowManager.updateViewLayout(containerView, layoutParams);
        }
    }

    /**
     * When the view is already attached it is removed and added again, so the window returns at
     * the expanded height with a freshly opened drawer. Any exception is logged instead of
     * propagating.
     */
    public void show() {
        try {
            if (windowManager != null && containerView != null) {
                if (added) {
                    windowManager.removeView(containerView);
                }
                // 展开状态
                layoutParams.height = expandedHeight;
                windowManager.addView(containerView, layoutParams);
                if (drawer != null) {
                    drawer.open();
                }
                added = true;
            }
        } catch (Exception e) {
            Logger.error("ScreenLockNativeAdWindowManager", "error when add screen lock native view to window" + e.getMessage());
        }
    }

    // 如果窗口暂时无用并且已经添加，移除并还原布局参数
    public void hide() {
        try {
            if (windowManager != null && containerView != null) {
                if (added) {
                    // The shared LayoutParams go back to WRAP_CONTENT before removal, matching the
                    // height set up at construction.
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    windowManager.updateViewLayout(containerView, layoutParams);
                    windowManager.removeView(containerView);
                }
                // Cleared even when nothing was attached, so a second hide call does nothing.
                added = false;
            }
        } catch (Exception e) {
            Logger.error("ScreenLockNativeAdWindowManager", "error when remove screen lock native view from window" + e.getMessage());
        }
    }

    public ViewGroup getAdContainer() {
        // Returns null when there is no inflated container;
        // ScreenLockNativeAdManager.attachContainer empties this group before each ad.
        return containerView != null ? (ViewGroup) containerView.findViewById(R.id.ad_container) : null;
    }
}
