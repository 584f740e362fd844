/*
 * Draws a floating status bubble that docks on the left or right screen edge, using two mirrored
 * layouts that the code toggles so one side shows at a time, or neither while dragging. Callers
 * pass a FloatWindowInfo to the show methods. The tip-bearing ones post an expand message and a
 * delayed hide message to FloatWindowHandler, which slides the tip in or out by animating the X
 * property. Touch callbacks from the base class drive onTouchMove, which swaps in the move layout
 * once the finger passes the slop, and onTouchUp, which either treats the release as a click or
 * snaps the window to the nearer edge. The shared flags isMove, isShowTip, isAnimating and isLeft
 * decide which path each call takes.
 */
package com.leo.wifi.ui.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.utils.AppUtils;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.TrafficMonitor;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;

/**
 * Implements TrafficMonitor.NetworkStatusListener so that updateNetrafficSpeed receives speed
 * readings. Those readings are posted to the main thread before any view is touched.
 */
public class FloatWindowView extends FloatWindowBaseView implements TrafficMonitor.NetworkStatusListener {
    private static final String TAG = "FloatWindowView";
    /**
     * Pixel distance from the down point, checked on each axis separately. A move past it on
     * either axis starts a drag; a release under it on both axes is a tap. For example, down at
     * (100, 100) and up at (120, 110) gives 20 and 10, so the release is a tap. A release at
     * exactly 30 px counts as neither, so it goes to the snap.
     */
    private int mTouchSlop = 30;
    /**
     * Edge the window is docked to. The expand message and the snap animation set it; the hide
     * message and handleMoveEnd read it to choose the side to animate or show.
     */
    private boolean isLeft = false;
    /**
     * Message codes for FloatWindowHandler. EXPAND slides the tip in on the docked side. HIDE_TIP
     * slides the tip back out or moves the whole side layout off-screen.
     */
    private static final int HANDLER_FLOAT_WINDOW_EXPAND = 1000;
    private static final int HANDLER_FLOAT_WINDOW_HIDE_TIP = 1002;
    /**
     * Set when a drag first passes the slop and cleared in handleMoveEnd after the snap. While it
     * is set, the show methods still store the info but change no views.
     */
    private boolean isMove;
    /**
     * Static, so every instance's initView overwrites the same two values.
     */
    public static int layoutWidth;
    public static int layoutHeight;
    /**
     * True for the length of the snap animation. While it is set, onTouchEvent consumes every
     * event and handleClickEvent returns early.
     */
    private boolean isAnimating = false;
    /**
     * Set when a tip slide-in finishes. Cleared when any tip slide starts or a drag begins. A
     * release while it is set, with no drag, counts as a click on the shown info.
     */
    private boolean isShowTip;
    private TextView mRightContentTextView;
    /**
     * Milliseconds the tip stays out before the hide message fires. The show and click paths reset
     * it to 2000, or set it to 5000, just before they schedule the hide.
     */
    public static int displayDuration = 2000;
    private RelativeLayout mRightTipContainer;
    private RelativeLayout mLeftTipContainer;
    /**
     * Kept in fields so stopTranslationAnimator can end a running tip slide when a drag starts or
     * release runs.
     */
    private ObjectAnimator mRightTranslationAnimator;
    private ObjectAnimator mLeftTranslationAnimator;
    private LinearLayout mRightLayout;
    private LinearLayout mLeftLayout;

    private FloatWindowHandler mHandler;
    private FrameLayout mLeftStateContainer;
    private FrameLayout mRightStateContainer;
    private FrameLayout mMoveLayout;
    private ImageView mMoveImageView;

    private View mRootView;
    private View mRootLayout;
    private ImageView mLeftStateImageView;
    private ImageView mRightStateImageView;
    private TextView mLeftContentTextView;
    private TextView mLeftExceptionTextView;
    private TextView mRightExceptionTextView;
    private LinearLayout mLeftNetrafficContainer;
    private LinearLayout mRightNetrafficContainer;
    private TextView mLeftNetrafficUpload;
    private TextView mRightNetrafficUpload;
    private TextView mLeftNetrafficDownload;
    private TextView mRightNetrafficDownload;
    private FloatWindowViewListener mListener;
    /**
     * Latest info from any show method, stored even during a drag, so a later tap or tip slide-out
     * can rebuild the views from it.
     */
    private FloatWindowInfo mInfo;
    /**
     * Snap-to-edge animator. onTouchUp checks whether it is running, so a release during a snap
     * does not start a second one.
     */
    private ValueAnimator mTouchAnimator;

    public FloatWindowView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        DebugLog.log(TAG, "initView");
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.float_window, this);
        mRootLayout = mRootView.findViewById(R.id.float_window_layout);
        mLeftLayout = (LinearLayout) mRootView.findViewById(R.id.float_window_left_layout);
        mRightLayout = (LinearLayout) mRootView.findViewById(R.id.float_window_right_layout);

        mMoveLayout = (FrameLayout) mRootView.findViewById(R.id.float_window_move_layout);
        mLeftStateImageView = (ImageView) mLeftLayout.findViewById(R.id.left_state);
        mRightStateImageView = (ImageView) mRightLayout.findViewById(R.id.right_state);
        mMoveImageView = (ImageView) mMoveLayout.findViewById(R.id.float_window_move_image);

        mLeftContentTextView = (TextView) mLeftLayout.findViewById(R.id.left_message);
        mRightContentTextView = (TextView) mRightLayout.findViewById(R.id.right_message);

        mLeftExceptionTextView = (TextView) mLeftLayout.findViewById(R.id.left_exception_message);
        mRightExceptionTextView = (TextView) mRightLayout.findViewById(R.id.right_exception_message);
        mLeftNetrafficContainer = (LinearLayout) mLeftLayout.findViewById(R.id.left_netraffic_container);
        mRightNetrafficContainer = (LinearLayout) mRightLayout.findViewById(R.id.right_netraffic_container);
        mRightNetrafficDownload = (TextView) mRightLayout.findViewById(R.id.right_netraffic_download);
        mRightNetrafficUpload = (TextView) mRightLayout.findViewById(R.id.right_netraffic_upload);
        mLeftNetrafficDownload = (TextView) mLeftLayout.findViewById(R.id.left_netraffic_download);
        mLeftNetrafficUpload = (TextView) mLeftLayout.findViewById(R.id.left_netraffic_upload);
        mLeftTipContainer = (RelativeLayout) mLeftLayout.findViewById(R.id.left_message_container);
        mRightTipContainer = (RelativeLayout) mRightLayout.findViewById(R.id.right_message_container);
        mLeftStateContainer = (FrameLayout) mLeftLayout.findViewById(R.id.left_state_container);
        mRightStateContainer = (FrameLayout) mRightLayout.findViewById(R.id.right_state_container);
        // These are the declared layout params, not measured sizes, so they can hold the
        // MATCH_PARENT or WRAP_CONTENT constants instead of pixel values.
        layoutWidth = mRootLayout.getLayoutParams().width;
        layoutHeight = mRootLayout.getLayoutParams().height;
        isMove = false;
        isShowTip = false;
        isAnimating = false;
        // The no-argument Handler constructor binds to the looper of the thread that runs
        // initView, so messages are handled on that thread.
        mHandler = new FloatWindowHandler();
        setExceptionViewVisible(false);
        setNetrafficViewVisible(false);
        updateStateBackground(false, false);
        mRightTipContainer.setVisibility(View.GONE);
        mLeftTipContainer.setVisibility(View.GONE);
    }

    /**
     * A null argument is ignored and the previous listener stays in place. handleTouchUp and the
     * hide animators call the listener directly, so one must be set before the window is tapped or
     * hidden.
     */
    public void setFloatWindowViewListener(FloatWindowViewListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public void onTouchUp() {

        boolean shouldHandleTouchUp = handleTouchUp();
        boolean isAnimatorRunning = (mTouchAnimator != null && mTouchAnimator.isRunning());
        if (shouldHandleTouchUp && !isAnimatorRunning) {
            execTouchMoveEndAnimator();
        }
    }

    /**
     * Picks the visible side from the window's x alone. With screenWidth 1080, x = 539 shows the
     * left layout and x = 540 shows the right. Returns without changes while the base class has no
     * window params.
     */
    public void prepare() {
        if (getFloatWindowParams() == null) {
            return;
        }

        if (getFloatWindowParams().x < screenWidth / 2) {
            mRightLayout.setVisibility(View.GONE);
            mLeftLayout.setVisibility(View.VISIBLE);
        } else {
            mLeftLayout.setVisibility(View.GONE);
            mRightLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Static switch; in this class only handleClickEvent reads it. When true, a tap on a connected
     * state shows the traffic row and hides the exception line. When false, a tap shows the
     * exception line with the larger backgrounds.
     */
    public static boolean isNormalMode = true;

    /**
     * Sets the upload and download icons on both sides. They are gray only when the security check
     * status equals 1003, and normal for any other status.
     */
    private void updateNetrafficIcons() {
        int status = WifiSecurityCheckManager.getInstance().getSecurityCheckStatus();
        if (status == 1003) {
            mRightNetrafficUpload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_tx_gray, 0, 0, 0);
            mLeftNetrafficUpload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_tx_gray, 0, 0, 0);
            mRightNetrafficDownload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_rx_gray, 0, 0, 0);
            mLeftNetrafficDownload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_rx_gray, 0, 0, 0);
        } else {
            mRightNetrafficUpload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_tx_normal, 0, 0, 0);
            mLeftNetrafficUpload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_tx_normal, 0, 0, 0);
            mRightNetrafficDownload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_rx_normal, 0, 0, 0);
            mLeftNetrafficDownload.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_rx_normal, 0, 0, 0);
        }
    }

    @Override
    public void updateNetrafficSpeed(long download, long upload) {

        // Copied into final locals so the anonymous Runnable can capture them.
        final long speedUpload = upload;
        final long speedDownload = download;
        // Views may only be changed on the main thread, so the formatting and the text update are
        // posted there.
        WMApplication.getInstance().postToMainThread(new Runnable() {

            @Override
            public void run() {
                updateNetrafficText(Utility.formatSpeed(speedUpload), Utility.formatSpeed(speedDownload));

            }
        });
    }

    /**
     * Shows the normal tip with the Wi-Fi state icon and the single-line backgrounds. It expands
     * at once and schedules the hide 2000 + 200 = 2200 ms later. It does nothing to the views
     * during a drag or when normalTip is empty, but mInfo is replaced in both cases.
     */
    public void showBackState(FloatWindowInfo info) {
        if (info == null) {
            return;
        }
        DebugLog.log(TAG, "showMessageView-->>" + "info:" + info);
        mInfo = info;
        if (!isMove && !TextUtils.isEmpty(info.normalTip)) {
            setStateImageView(info.wifiState.getIconResId());
            setExceptionViewVisible(false);
            setNetrafficViewVisible(false);
            setMessageContainerBackground(false);
            setMessageViewText(info.normalTip);
            updateStateBackground(true, false);
            displayDuration = 2000;
            // Removing the pending hide first restarts the timer, so after back-to-back calls the
            // tip stays out 2200 ms from the last call rather than hiding early.
            mHandler.removeMessages(HANDLER_FLOAT_WINDOW_HIDE_TIP);
            mHandler.sendEmptyMessage(HANDLER_FLOAT_WINDOW_EXPAND);
            mHandler.sendEmptyMessageDelayed(HANDLER_FLOAT_WINDOW_HIDE_TIP, displayDuration + 200);

        }
    }

    /**
     * Works like showBackState, but adds the exception line, its colour, the exception icon and
     * the more-text backgrounds. It needs wifiState and exceptionState to be non-null. It shows
     * forceTip; if forceTip is empty, setMessageViewText keeps the old text.
     */
    public void showStickyException(FloatWindowInfo info) {
        if (info == null || info.wifiState == null || info.exceptionState == null) {
            return;
        }
        DebugLog.log(TAG, "showExceptionMessageView-->>" + "info:" + info);
        mInfo = info;
        if (!isMove) {
            setNetrafficViewVisible(false);
            setExceptionViewVisible(true);
            setMessageContainerBackground(true);
            updateStateBackground(true, true);
            setMessageViewText(info.forceTip);
            setExceptionTextView(info.exceptionMessage);
            setExceptionTextViewColor(info.exceptionState);
            setStateImageView(info.exceptionState.getIconResId());
            displayDuration = 2000;
            mHandler.removeMessages(HANDLER_FLOAT_WINDOW_HIDE_TIP);
            mHandler.sendEmptyMessage(HANDLER_FLOAT_WINDOW_EXPAND);
            mHandler.sendEmptyMessageDelayed(HANDLER_FLOAT_WINDOW_HIDE_TIP, displayDuration + 200);

        }
    }

    /**
     * Stores the info and, unless a drag is in progress, replaces any scheduled hide with one sent
     * now. A tip that is out therefore leaves right away. The slide-out's end listener then resets
     * the icon from the mInfo stored here.
     */
    public void showNormalSignal(FloatWindowInfo info) {
        if (info == null || info.wifiState == null || info.exceptionState == null) {
            return;
        }
        mInfo = info;
        if (!isMove) {
            mHandler.removeMessages(HANDLER_FLOAT_WINDOW_HIDE_TIP);
            mHandler.sendEmptyMessage(HANDLER_FLOAT_WINDOW_HIDE_TIP);
        }
    }

    /**
     * Updates the collapsed bubble without any animation or handler message. It hides the tip
     * containers, sets the Wi-Fi state icon and the tip text, applies the plain background, and
     * adds the negative margin offset on the docked side.
     */
    public void showStatus(FloatWindowInfo info) {
        if (info == null) {
            return;
        }
        DebugLog.log(TAG, "showStateView-->>" + "info:" + info);
        mInfo = info;
        if (!isMove) {
            displayDuration = 2000;
            hideMessageContainers();
            setStateImageView(info.wifiState.getIconResId());
            setMessageViewText(info.forceTip);
            updateStateBackground(false, false);
            applyStateMarginOffset();
        }
    }

    /**
     * Same collapsed update as showStatus, plus the exception text and its colour. It shows the
     * Wi-Fi state icon, not the exception icon, and leaves the exception line's visibility as it
     * was.
     */
    public void showException(FloatWindowInfo info) {
        if (info == null) {
            return;
        }
        DebugLog.log(TAG, "showExceptionStateView-->>" + "info:" + info);
        mInfo = info;
        if (!isMove) {
            displayDuration = 2000;
            hideMessageContainers();
            setStateImageView(info.wifiState.getIconResId());
            setMessageViewText(info.forceTip);
            setExceptionTextView(info.exceptionMessage);
            setExceptionTextViewColor(info.exceptionState);
            updateStateBackground(false, false);
            applyStateMarginOffset();
        }
    }

    class FloatWindowHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_FLOAT_WINDOW_EXPAND:
                // Removes the negative offset that showStatus, showException and handleMoveEnd add
                // to the state container, before the tip slides in.
                resetStateMargin();
                // Docks right when x is within half a screen of the right edge. With screenWidth
                // 1080, x = 600 gives 480 < 540, so right; x = 540 gives 540, which is not less,
                // so left. prepare puts the same x = 540 on the right.
                if (Math.abs(getFloatWindowParams().x - screenWidth) < screenWidth / 2) {
                    DebugLog.log(TAG, "FloatWindowHandler-->>showFloatWindowView right");
                    isLeft = false;
                    mLeftLayout.setVisibility(View.GONE);
                    mRightLayout.setVisibility(View.VISIBLE);
                    animateRightTip(true, 200);
                } else {
                    DebugLog.log(TAG, "FloatWindowHandler-->>showFloatWindowView left");
                    isLeft = true;
                    mRightLayout.setVisibility(View.GONE);
                    mLeftLayout.setVisibility(View.VISIBLE);
                    animateLeftTip(true, 200);

                }

                break;
            case HANDLER_FLOAT_WINDOW_HIDE_TIP:
                // When AppUtils.isLauncherForeground returns true, only the tip slides back in.
                // Otherwise the whole side layout slides off-screen, and the listener's
                // onHideFinished runs when that slide ends.
                if (AppUtils.isLauncherForeground(mContext)) {
                    DebugLog.log(TAG, "FloatWindowHandler-->>hide float window tip");
                    if (isLeft) {
                        animateLeftTip(false, 200);
                    } else {
                        animateRightTip(false, 200);
                    }

                } else {
                    DebugLog.log(TAG, "FloatWindowHandler-->>hide float window layout");
                    if (isLeft) {
                        hideLeftLayout();
                    } else {
                        hideRightLayout();
                    }
                }

                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugLog.log(TAG, "onTouchEvent:" + event.getAction());
        // During the snap every event is consumed here, so the base class sees no down, move or up
        // until the snap ends.
        if (isAnimating) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cancels both pending messages, ends any tip slide and then calls markDetached. end() runs
     * each slide's end listener, so the icon and background reset still happen.
     */
    public void release() {
        cancelHideMessages();
        stopTranslationAnimator();
        markDetached();
    }

    private void cancelHideMessages() {
        mHandler.removeMessages(HANDLER_FLOAT_WINDOW_EXPAND);
        mHandler.removeMessages(HANDLER_FLOAT_WINDOW_HIDE_TIP);
    }

    @Override
    public void onTouchMove() {
        // 对于移动事件
        if (!isMove && (Math.abs(downRawX - rawX) > mTouchSlop || Math.abs(downRawY - rawY) > mTouchSlop)) {
            DebugLog.log(TAG, "handleTouchMoveEvent");

            isMove = true;
            isShowTip = false;
            stopTranslationAnimator();
            mHandler.removeMessages(HANDLER_FLOAT_WINDOW_HIDE_TIP);
            mRightLayout.setVisibility(View.GONE);
            mLeftLayout.setVisibility(View.GONE);
            mMoveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from the snap animator's end listener. It clears drag mode, shows the side the snap
     * chose, hides that side's tip, and restores the collapsed background and the negative margin
     * offset.
     */
    private void handleMoveEnd() {
        DebugLog.log(TAG, "handleMoveEndEvent");
        isMove = false;
        // 控制位置
        mMoveLayout.setVisibility(View.GONE);
        if (isLeft) {
            mRightLayout.setVisibility(View.GONE);
            mLeftLayout.setVisibility(View.VISIBLE);
            // setX(0) moves the layout's left to the parent's origin, which undoes any X left
            // behind by an earlier slide-out.
            mLeftLayout.setX(0);
        } else {
            mLeftLayout.setVisibility(View.GONE);
            mRightLayout.setVisibility(View.VISIBLE);
            mRightLayout.setX(0);

        }
        alignToEdge();

        if (isLeft) {
            mLeftTipContainer.setVisibility(View.GONE);
        } else {
            mRightTipContainer.setVisibility(View.GONE);
        }
        updateStateBackground(false, false);
        applyStateMarginOffset();
        alignToEdge();
    }

    /** 判断事件行为 */
    private boolean handleTouchUp() {
        // Returns true only when the release should snap to an edge. A tap while the tip is out,
        // with no drag, goes to the listener as an info click. Otherwise, a release within the
        // slop on both axes from the down point is a plain click. For example, down at x 100 and
        // up at 115 with no tip shown goes to handleClickEvent.
        DebugLog.log(TAG, "ignoreTouchUpEvent-->> screenWidth:" + screenWidth + ";downRawX:" + downRawX + ";mLastInScreenX:" + rawX);
        boolean shouldHandleTouchUp = true;
        if (isShowTip && !isMove) {// （点击事件）
            // Cancelling the expand and hide messages keeps the tip out while the listener handles
            // the click.
            cancelHideMessages();
            mListener.onInfoClicked(mInfo);
            shouldHandleTouchUp = false;
        } else if (Math.abs(downRawX - rawX) < mTouchSlop && Math.abs(downRawY - rawY) < mTouchSlop) {// 点击事件
            handleClickEvent();
            shouldHandleTouchUp = false;
        }
        return shouldHandleTouchUp;
    }

    /**
     * Animates the window's horizontal position from the release point to the chosen edge over 200
     * ms, passing each value to moveWindow. isAnimating is set on start and cleared on end, and
     * touches are blocked in between.
     */
    public void execTouchMoveEndAnimator() {
        float fromX = rawX;
        // The window snaps to the nearer edge. On a 1080 px screen, a release at 600 animates to
        // 1080 and 500 animates to 0. rawX is overwritten with the target so later reads see the
        // final edge.
        if (rawX < screenWidth / 2) {
            rawX = 0;
            isLeft = true;
        } else {
            rawX = screenWidth;
            isLeft = false;
        }
        float toX = rawX;
        DebugLog.log(TAG, "execTouchMoveEventEndAnimator-->>fromX:" + fromX + "  toX:" + toX);

        mTouchAnimator = ValueAnimator.ofFloat(fromX, toX);
        mTouchAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mTouchAnimator.setDuration(200);
        mTouchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animator was built with ofFloat, so the animated value is a Float.
                float value = (Float) animator.getAnimatedValue();
                moveWindow(value);

            }
        });
        mTouchAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DebugLog.log(TAG, "execTouchMoveEventEndAnimator end-->>isLeft:" + isLeft);
                // Cleared before handleMoveEnd, so touches are accepted again by the time the
                // docked layout reappears.
                isAnimating = false;
                handleMoveEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                DebugLog.log(TAG, "execTouchMoveEventEndAnimator start-->>isLeft:" + isLeft);
                isAnimating = true;

            }
        });
        mTouchAnimator.start();
    }

    /** 处理点击事件 */
    private void handleClickEvent() {
        DebugLog.log(TAG, "handleClickEvent-->>begin" + " mParams.x" + getFloatWindowParams().x + ";screenWidth:" + screenWidth);
        // Does nothing without stored info, during a drag, or during the snap.
        if (mInfo == null || isMove || isAnimating) {
            return;
        }

        if (mMoveLayout.getVisibility() == View.VISIBLE) {
            mMoveLayout.setVisibility(View.GONE);
        }
        alignToEdge();
        setMessageViewText(mInfo.forceTip);
        // Outcomes: connected in normal mode gets 5000 ms, the traffic row and the more-text
        // backgrounds. Any other state in normal mode gets 2000 ms and the single-line
        // backgrounds, with no extra row. Outside normal mode, every state gets 2000 ms, the
        // exception line and the more-text backgrounds.
        if (mInfo.wifiState == FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS && isNormalMode) {
            displayDuration = 5000;
            // This is the only place the icons are refreshed, so their gray or normal look
            // reflects the security status at the moment of the tap.
            updateNetrafficIcons();
            setNetrafficViewVisible(true);
        } else {
            displayDuration = 2000;
            setNetrafficViewVisible(false);
        }
        if (isNormalMode) {
            setExceptionViewVisible(false);

        } else {
            setExceptionViewVisible(true);
        }
        if (mInfo.wifiState != FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS && isNormalMode) {
            updateStateBackground(true, false);
            setMessageContainerBackground(false);
        } else {
            updateStateBackground(true, true);
            setMessageContainerBackground(true);
        }

        mHandler.removeMessages(HANDLER_FLOAT_WINDOW_HIDE_TIP);
        mHandler.sendEmptyMessage(HANDLER_FLOAT_WINDOW_EXPAND);
        // There is no extra 200 ms here, unlike the show methods, so the hide fires exactly
        // displayDuration after the expand is queued.
        mHandler.sendEmptyMessageDelayed(HANDLER_FLOAT_WINDOW_HIDE_TIP, displayDuration);
        DebugLog.log(TAG, "handleClickEvent-->>end" + " mParams.x" + getFloatWindowParams().x + ";screenWidth:" + screenWidth);

        reportStatusEvent(mInfo.wifiState);

    }

    /**
     * Maps the four Wi-Fi states that can be reported to their report strings. Any other state
     * leaves result at its initial value and is still reported.
     */
    private void reportStatusEvent(FloatWindowType status) {
        String result = "";
        switch (status) {
        case STATUS_WIFI_CLOSED:

            result = getResources().getString(R.string.mtj_float_window_click_wifi_closed);

            break;
        case STATUS_WIFI_CONNECT_FAILED:

            result = getResources().getString(R.string.mtj_float_window_click_wifi_connect_fail);

            break;
        case STATUS_WIFI_CONNECT_SUCCESS:

            result = getResources().getString(R.string.mtj_float_window_click_wifi_connect_success);

            break;
        case STATUS_HOTPSOT:

            result = getResources().getString(R.string.mtj_float_window_click_wifi_connect_hotspot);

            break;

        default:
            break;
        }
        UbcEventReporter.onEventCrashReport(result);
    }

    /**
     * Uses end() rather than cancel(), so each running slide jumps to its final X and its end
     * listener runs, which either marks the tip as shown or restores the icon and background.
     */
    private void stopTranslationAnimator() {
        if (mRightTranslationAnimator != null && mRightTranslationAnimator.isRunning()) {
            DebugLog.log(TAG, "stopTranslationAnimator-->>right");
            mRightTranslationAnimator.end();
        }

        if (mLeftTranslationAnimator != null && mLeftTranslationAnimator.isRunning()) {
            mLeftTranslationAnimator.end();
            DebugLog.log(TAG, "stopTranslationAnimator-->>left");
        }

    }

    /**
     * Slides the whole right layout off the right edge by its measured width, starting from its
     * laid-out left, then notifies the listener. For example, left 0 and width 300 animates X from
     * 0 to 300. The tip container is made visible before measuring, so the width is taken with the
     * tip shown.
     */
    private void hideRightLayout() {
        mRightTipContainer.setVisibility(View.VISIBLE);
        int containerMeasuredWidth = FloatWindowContentBuilder.measureWidth(mRightLayout);
        DebugLog.log(TAG, "mRightLayout->>getMeasuredWidth:" + containerMeasuredWidth);
        float fromX = mRightLayout.getLeft();
        float toX = containerMeasuredWidth + mRightLayout.getLeft();
        DebugLog.log(TAG, "hide right layout->>fromX:" + fromX + "  toX:" + toX);
        mRightHideAnimator = ObjectAnimator.ofFloat(mRightLayout, X, fromX, toX);
        mRightHideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mListener.onHideFinished();
            }

        });
        mRightHideAnimator.setDuration(200);
        mRightHideAnimator.start();
    }

    /**
     * Whole-layout slide-out animators. Their end listeners call onHideFinished.
     */
    private ObjectAnimator mRightHideAnimator;
    private ObjectAnimator mLeftHideAnimator;

    /**
     * Left mirror of hideRightLayout. X runs from 0 to minus the measured width, for example 0 to
     * -300 for a 300 px layout, which moves it fully past the left edge.
     */
    private void hideLeftLayout() {
        mLeftTipContainer.setVisibility(View.VISIBLE);
        int measuredWidth = FloatWindowContentBuilder.measureWidth(mLeftLayout);
        DebugLog.log(TAG, "mLeftContainer->>getMeasuredWidth:" + measuredWidth);
        float fromX = 0;
        float toX = -measuredWidth;
        DebugLog.log(TAG, "hide left layout->>fromX:" + fromX + "  toX:" + toX);
        mLeftHideAnimator = ObjectAnimator.ofFloat(mLeftLayout, X, fromX, toX);
        mLeftHideAnimator.setDuration(200);
        mLeftHideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mListener.onHideFinished();
            }

        });
        mLeftHideAnimator.start();
    }

    /**
     * Slides the right layout to show or hide its tip. Showing starts the layout shifted right by
     * the tip's width and ends at X 0. Hiding moves it from its laid-out left by the tip width
     * plus the positive offset dimension. For example, with a 200 px tip, an 8 px offset and left
     * 0, showing runs 200 to 0 and hiding runs 0 to 208.
     */
    private void animateRightTip(final boolean isVisible, long duration) {
        mRightTipContainer.setVisibility(View.VISIBLE);
        int measuredWidth = FloatWindowContentBuilder.measureWidth(mRightLayout);
        DebugLog.log(TAG, "mRightLayout->>getMeasuredWidth:" + measuredWidth);
        int messageTextViewMeasuedWidth = FloatWindowContentBuilder.measureWidth(mRightTipContainer);
        DebugLog.log(TAG, "mRightMessageTextView->>getMeasuredWidth:" + messageTextViewMeasuedWidth);
        float fromX, toX;
        if (isVisible) {
            fromX = messageTextViewMeasuedWidth;
            toX = 0;
            DebugLog.log(TAG, "show right tip->>fromX:" + fromX + "  toX:" + toX + "  isVisible:" + isVisible);
        } else {
            fromX = mRightLayout.getLeft();
            toX = mRightLayout.getLeft() + messageTextViewMeasuedWidth + getResources().getDimension(R.dimen.float_window_offset_positive);
            DebugLog.log(TAG, "hide right tip->>fromX:" + fromX + "  toX:" + toX + "  isVisible:" + isVisible);
        }
        DebugLog.log(TAG, "setRightContentTextViewVisibility getRight():" + mRightLayout.getRight() + ";getWidth:" + messageTextViewMeasuedWidth);

        mRightTranslationAnimator = ObjectAnimator.ofFloat(mRightLayout, X, fromX, toX);
        mRightTranslationAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // isShowTip stays false for the whole slide, so a tap during the slide is handled
                // as a plain click, not an info click.
                isShowTip = false;
                DebugLog.log(TAG, "setRightContentTextViewVisibility-->>begin" + " mParams.x" + getFloatWindowParams().x + ";screenWidth:" + screenWidth);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a finished slide-in marks the tip as shown. A slide-out replaces any
                // exception icon with the Wi-Fi state icon from mInfo, read when the slide ends,
                // and restores the plain background.
                if (isVisible) {
                    isShowTip = true;
                }
                if (!isVisible && mInfo != null) {
                    setStateImageView(mInfo.wifiState.getIconResId());
                    updateStateBackground(false, false);
                }

                DebugLog.log(TAG, "setRightContentTextViewVisibility-->>end" + " mParams.x" + getFloatWindowParams().x + ";screenWidth:" + screenWidth);

            }
        });
        mRightTranslationAnimator.setDuration(duration);

        mRightTranslationAnimator.start();
    }

    /**
     * Left mirror of animateRightTip, measuring only the tip container. Showing runs X from minus
     * the tip width to 0; hiding runs from 0 to minus the tip width minus the offset. For example,
     * a 200 px tip with an 8 px offset shows from -200 to 0 and hides from 0 to -208.
     */
    private void animateLeftTip(final boolean isVisible, long duration) {
        mLeftTipContainer.setVisibility(View.VISIBLE);
        float fromX, toX;
        int measuredWidth = FloatWindowContentBuilder.measureWidth(mLeftTipContainer);
        DebugLog.log(TAG, "mLeftMessageTextView->>getMeasuredWidth:" + measuredWidth);
        if (isVisible) {
            fromX = -measuredWidth;
            toX = 0;
            DebugLog.log(TAG, "show left tip->>fromX:" + fromX + "  toX:" + toX + "  isVisible:" + isVisible);
        } else {
            fromX = 0;
            toX = -measuredWidth - ScreenUtils.dimenToPx(WMApplication.getInstance(), R.dimen.float_window_offset_positive);
            DebugLog.log(TAG, "hide left tip->>fromX:" + fromX + "  toX:" + toX + "  isVisible:" + isVisible);
        }
        mLeftTranslationAnimator = ObjectAnimator.ofFloat(mLeftLayout, X, fromX, toX);
        mLeftTranslationAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                if (isVisible) {
                    isShowTip = true;
                }
                if (!isVisible && mInfo != null) {
                    setStateImageView(mInfo.wifiState.getIconResId());
                    updateStateBackground(false, false);
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isShowTip = false;

            }
        });
        mLeftTranslationAnimator.setDuration(duration);

        mLeftTranslationAnimator.start();

    }

    /**
     * 对于提示文案状态布局负偏移
     */
    private void applyStateMarginOffset() {
        // Uses the same half-screen test as the handler. Docked right, the offset goes on the
        // right margin of the right state container; docked left, it goes on the left margin of
        // the left one.
        if (Math.abs(getFloatWindowParams().x - screenWidth) < screenWidth / 2) {
            setRightStateMargins(0, 0, (int) ScreenUtils.dimenToPx(WMApplication.getInstance(), R.dimen.float_window_offset_negative), 0);
        } else {
            setLeftStateMargins((int) ScreenUtils.dimenToPx(WMApplication.getInstance(), R.dimen.float_window_offset_negative), 0, 0, 0);
        }
    }

    /**
     * Undoes applyStateMarginOffset only on the side picked by the same test. The other side keeps
     * whatever margin it had.
     */
    private void resetStateMargin() {
        if (Math.abs(getFloatWindowParams().x - screenWidth) < screenWidth / 2) {
            setRightStateMargins(0, 0, 0, 0);
        } else {
            setLeftStateMargins(0, 0, 0, 0);
        }
    }

    private void setLeftStateMargins(int left, int top, int right, int bottom) {
        // The cast requires the state container's parent to be a LinearLayout. Calling
        // setLayoutParams again makes the new margins take effect in the next layout pass.
        LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) mLeftStateContainer.getLayoutParams();
        leftLayoutParams.setMargins(left, top, right, bottom);
        mLeftStateContainer.setLayoutParams(leftLayoutParams);
    }

    private void setRightStateMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) mRightStateContainer.getLayoutParams();
        rightLayoutParams.setMargins(left, top, right, bottom);
        mRightStateContainer.setLayoutParams(rightLayoutParams);
    }

    private void setMessageViewText(String message) {
        // Writes the same text to both sides. Null or empty text leaves the previous text in place
        // instead of clearing it.
        if (!TextUtils.isEmpty(message)) {
            if (mLeftContentTextView != null) {
                mLeftContentTextView.setText(message);
            }
            if (mRightContentTextView != null) {
                mRightContentTextView.setText(message);
            }
        }

    }

    private void setStateImageView(int resId) {
        // Sets the icon on both sides and on the move layout, so the view in use, including during
        // a drag, shows the same state.
        mRightStateImageView.setImageResource(resId);
        mLeftStateImageView.setImageResource(resId);
        mMoveImageView.setImageResource(resId);

    }

    private void setExceptionTextView(String message) {
        // Writes the text unconditionally, unlike setMessageViewText, so an empty message clears
        // both lines.
        mRightExceptionTextView.setText(message);
        mLeftExceptionTextView.setText(message);

    }

    private void setExceptionViewVisible(boolean visible) {
        if (visible) {
            mRightExceptionTextView.setVisibility(View.VISIBLE);
            mLeftExceptionTextView.setVisibility(View.VISIBLE);
        } else {
            mRightExceptionTextView.setVisibility(View.GONE);
            mLeftExceptionTextView.setVisibility(View.GONE);
        }
    }

    private void updateNetrafficText(String upload, String download) {
        // The null checks let a speed update that arrives before initView pass without effect.
        if (mRightNetrafficUpload != null) {
            mRightNetrafficUpload.setText(upload);
        }
        if (mRightNetrafficDownload != null) {
            mRightNetrafficDownload.setText(download);
        }

        if (mLeftNetrafficUpload != null) {
            mLeftNetrafficUpload.setText(upload);
        }

        if (mLeftNetrafficDownload != null) {
            mLeftNetrafficDownload.setText(download);
        }

    }

    private void setNetrafficViewVisible(boolean visible) {
        if (visible) {
            mRightNetrafficContainer.setVisibility(View.VISIBLE);
            mLeftNetrafficContainer.setVisibility(View.VISIBLE);

        } else {
            mRightNetrafficContainer.setVisibility(View.GONE);
            mLeftNetrafficContainer.setVisibility(View.GONE);
        }

    }

    private void setExceptionTextViewColor(FloatWindowType exception) {
        // Signal-related exceptions get yellow text and the two security exceptions get red text.
        // Any other value keeps the current colour.
        switch (exception) {
        case EXCEPTION_WIFI_SINGAL_FALL:
        case EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD:
            mLeftExceptionTextView.setTextColor(getResources().getColor(R.color.float_window_exception_textcolor_yellow));
            mRightExceptionTextView.setTextColor(getResources().getColor(R.color.float_window_exception_textcolor_yellow));
            break;

        case EXCEPTION_WIFI_SECURITY_PING_FAILED:
        case EXCEPTION_WIFI_SECURITY_UNUSE_CHECK:
            mLeftExceptionTextView.setTextColor(getResources().getColor(R.color.float_window_exception_textcolor_red));
            mRightExceptionTextView.setTextColor(getResources().getColor(R.color.float_window_exception_textcolor_red));
            break;
        default:
            break;
        }
    }

    private void updateStateBackground(boolean isTextStateVisible, boolean isMoreText) {
        // Chooses among three looks for both state containers. The first argument false gives the
        // collapsed background, and the second argument is then ignored. Otherwise the second
        // argument picks the single-line or the more-text expanded background.
        if (isTextStateVisible) {
            if (isMoreText) {
                mLeftStateContainer.setBackgroundResource(R.mipmap.float_window_state_expand_moretext_left_background);
                mRightStateContainer.setBackgroundResource(R.mipmap.float_window_state_expand_moretext_right_background);
            } else {
                mLeftStateContainer.setBackgroundResource(R.mipmap.float_window_state_expand_text_left_background);
                mRightStateContainer.setBackgroundResource(R.mipmap.float_window_state_expand_text_right_background);
            }

        } else {
            mLeftStateContainer.setBackgroundResource(R.mipmap.float_window_state_background);
            mRightStateContainer.setBackgroundResource(R.mipmap.float_window_state_background);
        }

    }

    private void setMessageContainerBackground(boolean isMoreText) {
        // Picks the more-text or the single-line background for both tip containers. Callers pass
        // true whenever the exception line or the traffic row may show.
        if (isMoreText) {
            mLeftTipContainer.setBackgroundResource(R.mipmap.float_window_more_text_background);
            mRightTipContainer.setBackgroundResource(R.mipmap.float_window_more_text_background);
        } else {
            mLeftTipContainer.setBackgroundResource(R.mipmap.float_window_text_background);
            mRightTipContainer.setBackgroundResource(R.mipmap.float_window_text_background);
        }

    }

    private void hideMessageContainers() {
        // Hides only the tip containers; the state icon stays visible.
        mLeftTipContainer.setVisibility(View.GONE);
        mRightTipContainer.setVisibility(View.GONE);
    }

    /**
     * Callbacks to the owner. onInfoClicked receives the stored info when a tap lands while the
     * tip is out. onHideFinished runs after a whole side layout has slid off-screen.
     */
    public interface FloatWindowViewListener {
        public void onInfoClicked(FloatWindowInfo info);

        public void onHideFinished();

    }
}
