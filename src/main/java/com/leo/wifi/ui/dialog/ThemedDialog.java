/*
 * Passes the context and theme straight to Dialog and adds nothing.
 */
package com.leo.wifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class ThemedDialog extends Dialog {

	public ThemedDialog(Context context, int theme) {
		super(context, theme);
	}
}
