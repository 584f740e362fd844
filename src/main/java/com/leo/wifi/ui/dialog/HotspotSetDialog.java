/*
 * Edits a hotspot password inside the base dialog frame, with its own title view and a switcher
 * image that changes how the password field shows its text. When setPasswordText is called with ui
 * false, the field gets a 32-character limit and a watcher. That watcher enables the base right
 * button only for passwords of 8 or more characters.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.Utility;

public class HotspotSetDialog extends BaseDialog implements View.OnClickListener {
	private EditText passwordEditText;
	private TextView titleText2;
	private ImageView switcher;
	/**
	 * Tracks which icon the switcher shows; starts false.
	 */
	private boolean switcherOpen;

	public HotspotSetDialog(Context context) {
		super(context, R.style.bt_dialog);
		super.addContentView(View.inflate(context, R.layout.dialog_hotspot_set, null));

		this.passwordEditText = (EditText) this.findViewById(R.id.hotspot_set_edit);
		this.titleText2 = (TextView) this.findViewById(R.id.hotspot_set_dlg_title);
		this.switcher = (ImageView) this.findViewById(R.id.hotspot_set_cipher_switcher);

		this.switcher.setOnClickListener(this);

		this.switcherOpen = false;

		Utility.showKeyboardDelayed(passwordEditText, 300);
	}

	/**
	 * Set dialog title
	 */
	public void setTitle(String title) {
		// Writes the title view inside this dialog's own layout, not the base frame's title.
		this.titleText2.setText(title);
	}

	/**
	 * Set password text
	 */
	public void setPasswordText(CharSequence password, boolean ui) {
		// A null or empty password clears the field; otherwise the caret goes to the end of the
		// text.
		if (password != null && !TextUtils.isEmpty(password)) {
			this.passwordEditText.setText(password);
			this.passwordEditText.setSelection(passwordEditText.getText().length());
		} else {
			this.passwordEditText.setText("");
		}
		
		// The filter and watcher are attached after setText, so the watcher judges only later
		// edits and not the text just set.
		if (!ui) {
			passwordEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
			passwordEditText.addTextChangedListener(passwordWatcher);
		}
	}

	/**
	 * Get password text
	 */
	public String getPassword() {
		return this.passwordEditText.getText().toString();
	}

	public void setSwitcherVisibility(int visibility) {
		this.switcher.setVisibility(visibility);

		// Showing the switcher also masks the field; other visibilities leave the input type
		// unchanged.
		if (visibility == View.VISIBLE) {
			this.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.hotspot_set_cipher_switcher:
				// Each tap flips switcherOpen and swaps the icon and the input type together.
				if (switcherOpen) {
					switcherOpen = false;
					switcher.setImageResource(R.mipmap.ic_password_cipher_close);
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					switcherOpen = true;
					switcher.setImageResource(R.mipmap.ic_password_cipher_open);
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				break;
		}
	}
	
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable edit) {
			// For example, 7 characters disable the right button and 8 enable it.
			if (!CommonUtils.isNullOrEmpty(edit.toString()) && edit.length() > 7)
				getRightButton().setEnabled(true);
			else
				getRightButton().setEnabled(false);
		}
	};
}
