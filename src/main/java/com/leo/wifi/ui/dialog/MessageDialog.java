/*
 * Shows a title, a message and one bottom button in its own layout, outside the BaseDialog frame.
 * The button dismisses the dialog unless setButtonListener installs another listener. Neither the
 * back key nor an outside touch closes it.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.wifi.R;

public class MessageDialog extends ThemedDialog {
	
	private TextView titleView;
	private TextView contentView;
	private TextView bottomButton;
	private ImageView iconView;
	
	private DialogInterface.OnClickListener buttonListener = null;
	
	private Context appContext;
	
	
	public MessageDialog(Context context) {
		super(context, R.style.bt_dialog);
		// The layout is inflated with the application context rather than the context passed in.
		appContext = context.getApplicationContext();
		initView();
	}
	
	
	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}
	
	
	public void setContent(String content) {
		if (content != null) {
			contentView.setText(content);
			// The line count is known only after layout, so the choice is posted: text on two or
			// more lines is left-aligned and a single line is centred.
			contentView.post(new Runnable() {
				
				@Override
				public void run() {
					if (contentView.getLineCount() > 1) {
						contentView.setGravity(Gravity.LEFT);
					} else {
						contentView.setGravity(Gravity.CENTER);
					}
				}
			});
		}
	}
	
	
	/**
	 * A null listener keeps the current one; the listener is kept in the button's tag and called
	 * with this dialog and which set to 0.
	 */
	public void setButtonListener(DialogInterface.OnClickListener listener) {
		if (listener != null) {
			buttonListener = listener;
			bottomButton.setTag(listener);
			bottomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((DialogInterface.OnClickListener)view.getTag()).onClick(MessageDialog.this, 0);
				}
			});
		}
	}
	
	
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(appContext);
		View dialogView = inflater.inflate(R.layout.sdk_dialog_message_single_done, null);
		titleView = (TextView)dialogView.findViewById(R.id.dlg_title);
		contentView = (TextView)dialogView.findViewById(R.id.dlg_content);
		iconView = (ImageView)dialogView.findViewById(R.id.dlg_icon);
		bottomButton = (TextView)dialogView.findViewById(R.id.dlg_bottom_btn);
		bottomButton.setVisibility(View.VISIBLE);

		// buttonListener is always null here because initView runs from the constructor, so the
		// default dismiss listener is always installed first.
		if (buttonListener == null) {
			setButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
		}

		setContentView(dialogView);
		setCanceledOnTouchOutside(false);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the dialog open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
