/*
 * Process-wide helper that shows a loading dialog under the tag "loading_dialog" and dismisses the
 * one it last showed. It checks for an existing fragment with that tag so repeated show calls do
 * not stack a second copy.
 */
package com.leo.wifi.ui.dialog;

import android.app.FragmentManager;

public class LoadingDialogManager {
    private static LoadingDialogManager instance;

    /**
     * Lazily created, with a double check so the lock is taken only while the instance is still
     * null.
     */
    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * The dialog most recently found or created by showLoading. dismissLoading acts on this
     * reference only.
     */
    LoadingDialogFragment loadingDialog;

    /**
     * 显示加载框，已添加时不重复显示
     * @param fragmentManager
     * @param content
     */
    public void showLoading(FragmentManager fragmentManager, String content) {
        // When a fragment with the tag already exists it is reused, and the content passed in this
        // call is ignored.
        loadingDialog = (LoadingDialogFragment) fragmentManager.findFragmentByTag("loading_dialog");
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance(content);
        }
        if (loadingDialog != null && !loadingDialog.isAdded()) {
            loadingDialog.show(fragmentManager, "loading_dialog");
            // Running the show transaction now makes isAdded true straight away, so an immediate
            // second showLoading does not add another copy.
            fragmentManager.executePendingTransactions();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isAdded()) {
            // Allowing state loss lets the dismissal go through even after the host has saved its
            // state.
            loadingDialog.dismissAllowingStateLoss();
        }
    }
}
