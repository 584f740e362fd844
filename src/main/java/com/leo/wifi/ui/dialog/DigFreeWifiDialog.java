/*
 * Shows a message in the base dialog frame that neither an outside touch nor the back key can
 * close; it closes through code or a bound base button.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.R;

public class DigFreeWifiDialog extends BaseDialog {
	private TextView contentText;
	
    public DigFreeWifiDialog(Context context) {    
        super(context, R.style.bt_dialog);
        
        super.addContentView(View.inflate(context, R.layout.dialog_dig_free_wifi, null));
        this.contentText = (TextView) this.findViewById(R.id.dlg_content);
        
        this.setCanceledOnTouchOutside(false);
    }

    public void setContent(CharSequence content) {
    	// Null or empty content keeps whatever text the layout already has.
    	if (!TextUtils.isEmpty(content)) {
    		this.contentText.setText(content);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Consuming the back key here keeps the dialog open.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
    	
    	return super.onKeyDown(keyCode, event);
    }
}
