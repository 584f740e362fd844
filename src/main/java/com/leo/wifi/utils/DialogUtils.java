/*
 * Builds and shows dialogs from string resource IDs. showConfirmDialog shows a BlockingTextDialog
 * with a message and a single OK button in the middle slot. showOptionDialog shows a TextDialog
 * with an optional title, message, left and right buttons, and a visible bottom divider.
 */
package com.leo.wifi.utils;

import android.content.Context;

import com.leo.wifi.R;
import com.leo.wifi.ui.dialog.BaseDialog;
import com.leo.wifi.ui.dialog.BlockingTextDialog;
import com.leo.wifi.ui.dialog.TextDialog;

public class DialogUtils {

    public static void showConfirmDialog(Context context, int stringResId, BaseDialog.ButtonClickListener listener) {
        // Text is resolved before the dialog is built, so an unknown ID throws
        // Resources.NotFoundException and no dialog is shown.
        String msg = context.getResources().getString(stringResId);
        String okButtonText = context.getResources().getString(R.string.common_ok);
        BlockingTextDialog dialog = new BlockingTextDialog(context);
        dialog.setMiddleButton(okButtonText, listener);
        dialog.setMessageText(msg);
        dialog.show();
    }

    /**
     * @param context         当前上下文的context
     * @param titlleResId     dialog的标题的资源id
     * @param msgResId        dialog的内容的资源的id
     * @param leftButtonResId 左边按钮的资源的id
     * @param rightButtonResId 右边按钮的资源的id
     * @param leftListener    左边按钮的点击监听
     * @param rightListener   右边按钮的点击监听
     */
    public static void showOptionDialog(Context context, int titlleResId, int msgResId,
                                        int leftButtonResId, int rightButtonResId,
                                        BaseDialog.ButtonClickListener leftListener, BaseDialog.ButtonClickListener rightListener) {
        TextDialog dialog = new TextDialog(context);
        // An ID of 0 or less omits that element. Passing 0 for a button leaves it unset, and its
        // listener is never attached.
        if (titlleResId > 0) {
            dialog.setDialogTitle(context.getResources().getString(titlleResId));
        }

        if (msgResId > 0) {
            dialog.setMessageText(context.getResources().getString(msgResId));
        }

        if (leftButtonResId > 0) {
            dialog.setLeftButton(context.getResources().getString(leftButtonResId), leftListener);
        }

        if (rightButtonResId > 0) {
            dialog.setRightButton(context.getResources().getString(rightButtonResId), rightListener);
        }

        dialog.setBottomDividerVisible(true);
        dialog.show();
    }

}
