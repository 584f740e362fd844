/*
 * An offer wall activity that, on each resume, schedules a popup dialog to show two seconds later
 * if the KEY_POPUP flag in SP_APPWALL is still true. The callback given to the dialog runs
 * onPopupClosed and then clears the flag. After that, later resumes set up no popup. onStop
 * dismisses and drops the dialog, so a pending show for it is skipped.
 */
package com.leo.commonadimpl.appwall;

import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.offerwall.ui.OfferWallAct;
import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.MainThreads;

public class DuAppWallActivity extends OfferWallAct {
    /**
     * The dialog from the latest resume, or null once it is stopped or dismissed. The delayed show
     * compares itself against this field.
     */
    private PopupDialog popupDialog;

    @Override
    protected void onStop() {
        super.onStop();
        if (popupDialog != null) {
            if (popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
            // Clearing the field makes any still-pending delayed show see a mismatch and skip.
            popupDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 按弹窗标志位决定是否延迟弹窗
        showPopupIfAllowed();
    }

    public void showPopupIfAllowed() {
        // Each resume while the flag is true makes a new dialog and replaces the field. The
        // delayed show from an earlier resume then sees a different dialog and does nothing.
        if (shouldShowPopup()) {
            {
                Runnable onPopupFinished = new Runnable() {
                    @Override
                    public void run() {
                        onPopupClosed();
                        clearPopupFlag();
                    }
                };
                popupDialog = new PopupDialog(this, onPopupFinished);
            }

            final Runnable showRunnable;
            {
                final PopupDialog popupDialog = this.popupDialog;
                showRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (popupDialog.isShowing()) {
                            popupDialog.dismiss();
                            DuAppWallActivity.this.popupDialog = null;
                        }
                    }
                };
            }

            {
                // The dialog is captured in a final local here, so the delayed code can later
                // compare it with the field.
                final PopupDialog popupDialog = this.popupDialog;
                MainThreads.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 2 * 1000 = 2000 ms delay can outlast the activity, so the show is
                        // skipped once it is finishing or this dialog was dropped or replaced.
                        if (!DuAppWallActivity.this.isFinishing()
                                && DuAppWallActivity.this.popupDialog == popupDialog) {
                            popupDialog.show();
                        }
                    }
                }, 2 * 1000);
            }
        }
    }

    /**
     * 弹窗消失后的动作
     */
    public void onPopupClosed() {
    }

    /**
     * 清除弹窗的标志位
     */
    public synchronized static void clearPopupFlag() {
        // The method is static synchronized, as is shouldShowPopup, so both share the class lock
        // and the clear and the read do not interleave.
        Context appContext = AppContext.get();
        SharedPreferences pref = appContext.getSharedPreferences("SP_APPWALL", Context.MODE_PRIVATE);
        // commit writes to disk before returning, so the cleared flag is saved before the method
        // ends.
        pref.edit().putBoolean("KEY_POPUP", false).commit();
    }

    /**
     * 判断应用墙是否需要弹窗
     */
    public synchronized static boolean shouldShowPopup() {
        Context appContext = AppContext.get();
        SharedPreferences pref = appContext.getSharedPreferences("SP_APPWALL", Context.MODE_PRIVATE);
        // The default is true, so the popup is due until the flag is first cleared.
        return pref.getBoolean("KEY_POPUP", true);
    }

}
