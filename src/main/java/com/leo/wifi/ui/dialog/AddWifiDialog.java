/*
 * Builds a dialog for adding a Wi-Fi network from an SSID, an encryption type and an optional
 * password, inside BaseDialog's frame. The encryption type is picked from a PopupWindow list. The
 * inner adapter builds its rows, and row clicks come back into this dialog's onClick with a
 * ViewHolder tag that carries the row position. That position becomes selectedIndex. selectedIndex
 * drives the type label, which password views show, whether the right button is enabled, and what
 * getEncryptionType and getSecurityType return. The popupShowing flag is shared by onClick, the
 * popup's dismiss listener and the adapter's row count.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.Utility;

import java.util.Arrays;
import java.util.List;

public class AddWifiDialog extends BaseDialog implements View.OnClickListener {
	private EditText passwordEditText;
	private EditText ssidEditText;
	private TextView encryptionTypeText;
	private View encryptionTypeContainer;
	private View passwordDivider;
	private LinearLayout passwordLayout;
	private TextView passwordTip;
	private ImageView passwordSwitcher;

	/**
	 * Rows for the popup list; created once in the constructor and attached when the popup is
	 * first built.
	 */
	private EncryptionTypeAdapter adapter;

	private PopupWindow popupWindow;
	private ListView encryptionList;

	/**
	 * Loaded from the enc_type string array; selectedIndex indexes into it.
	 */
	private List<String> encryptionTypes;
	/**
	 * Starts at 0 and changes only when a popup row is clicked.
	 */
	private int selectedIndex;
	private boolean passwordVisible;
	/**
	 * True from opening the popup until a row is picked or the popup is dismissed; while false the
	 * adapter reports no rows and a container tap opens the popup again.
	 */
	private boolean popupShowing;

	public AddWifiDialog(Context context) {
		super(context, R.style.bt_dialog);
		// Inflates into the base dialog's content area, so the findViewById calls below resolve
		// through the dialog window.
		View.inflate(context, R.layout.dialog_add_wifi, mContentLayout);

		this.passwordEditText = (EditText) this.findViewById(R.id.password_edittext);
		this.ssidEditText = (EditText) this.findViewById(R.id.ssid_edittext);
		this.passwordTip = (TextView) this.findViewById(R.id.password_tip);
		this.encryptionTypeText = (TextView) this.findViewById(R.id.encryption_type);
		this.encryptionTypeContainer = this.findViewById(R.id.encryption_type_container);
		this.passwordDivider = this.findViewById(R.id.password_divider);
		this.passwordLayout = (LinearLayout) this.findViewById(R.id.add_wifi_password_layout);

		this.encryptionTypeContainer.setOnClickListener(this);
		// Password views start hidden to match the initial selection at index 0; they appear only
		// for a selection above 0.
		this.passwordLayout.setVisibility(View.GONE);
		this.passwordTip.setVisibility(View.GONE);
		this.passwordDivider.setVisibility(View.GONE);

		this.passwordSwitcher = (ImageView) this.findViewById(R.id.wifi_add_password_switcher);
		this.findViewById(R.id.wifi_connect_password_switcher_layout).setOnClickListener(this);

		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		this.selectedIndex = 0;
		this.popupShowing = false;

		loadEncryptionTypes(context);
		// Shows the first type as the default; loadEncryptionTypes must run first or
		// encryptionTypes is still null here.
		this.encryptionTypeText.setText(encryptionTypes.get(selectedIndex));

		this.setDialogTitle(this.getContext().getString(R.string.dlg_add_wifi_title));
		this.setBottomDividerVisible(true);

		this.adapter = new EncryptionTypeAdapter(context);

		Utility.showKeyboardDelayed(ssidEditText, 300);
	}

	private List<String> loadEncryptionTypes(Context context) {
		this.encryptionTypes = Arrays.asList(context.getResources().getStringArray(R.array.enc_type));

		return encryptionTypes;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.encryption_type_container:
				Utility.toggleKeyboard();
				// Prevents a second showAsDropDown while the popup is already open.
				if (!popupShowing) {
					this.showEncryptionPopup(encryptionTypeContainer);
					this.popupShowing = true;
				}
				break;
			case R.id.wifi_connect_password_switcher_layout:
				if (passwordVisible) {
					passwordVisible = false;
					passwordSwitcher.setImageResource(R.mipmap.ic_password_cipher_close);
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					passwordVisible = true;
					passwordSwitcher.setImageResource(R.mipmap.ic_password_cipher_open);
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}

				// Changing the input type can move the caret, so it is put back at the end of any
				// existing text; an empty field needs no selection.
				String text = passwordEditText.getText().toString();
				if (!CommonUtils.isNullOrEmpty(text)) {
					passwordEditText.setSelection(text.length());
				}
				break;
			// Popup rows reach this case because getView registers this dialog as each row's click
			// listener; the row's root view carries this id and its tag holds the ViewHolder.
			case R.id.spinner_wifi_list_item:
				ViewHolder holder = (ViewHolder) view.getTag();
				int position = holder.position;
				selectedIndex = position;
				this.encryptionTypeText.setText(encryptionTypes.get(selectedIndex));
				this.popupShowing = false;
				// Cleared on every type change so text typed for one type is not carried over to
				// another.
				this.passwordEditText.setText("");

				Utility.toggleKeyboard();
				// Enabled for every type first; the branch below disables it again for the type
				// with a length rule.
				getRightButton().setEnabled(true);
				dismissPopup();

				// Position 0 hides the password views; any other position shows them and moves the
				// keyboard to the password field.
				if (position > 0) {
					Utility.showKeyboardDelayed(passwordEditText, 300);
					// this type needs a password of at least 8 characters
					if (position == 2) {
						getRightButton().setEnabled(false);
						passwordEditText.addTextChangedListener(passwordWatcher);
					} else {
						passwordEditText.removeTextChangedListener(passwordWatcher);
					}
					passwordLayout.setVisibility(View.VISIBLE);
					passwordTip.setVisibility(View.VISIBLE);
					passwordDivider.setVisibility(View.VISIBLE);

				} else {
					passwordLayout.setVisibility(View.GONE);
					passwordTip.setVisibility(View.GONE);
					passwordDivider.setVisibility(View.GONE);
				}
				break;
		}
	}

	public void showEncryptionPopup(View parent) {
		if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());

			ViewGroup contentViewRoot = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.spinner_popup_list, null);

			encryptionList = (ListView) contentViewRoot.findViewById(R.id.encryption_type_list);
			encryptionList.setAdapter(adapter);
			// Built once on first open and reused afterwards; its width is taken from the type
			// label at that moment.
			this.popupWindow = new PopupWindow(parent);
			this.popupWindow.setWidth(encryptionTypeText.getWidth());
			this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A non-null background lets touches outside dismiss the popup together with
			// setOutsideTouchable.
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.setClippingEnabled(false);
			this.popupWindow.setContentView(contentViewRoot);
			this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Resets the flag however the popup closes, so the next tap on the container
					// reopens it.
					AddWifiDialog.this.popupShowing = false;
				}
			});
			this.popupWindow.showAsDropDown(parent, 0, 0);
		} else {
			this.popupWindow.showAsDropDown(parent, 0, 0);
		}
	}

	public String getPassword() {
		return this.passwordEditText.getText().toString();
	}

	public String getSsid() {
		return this.ssidEditText.getText().toString();
	}

	public String getEncryptionType() {
		return encryptionTypes.get(selectedIndex);
	}

	/**
	 * One-based form of the selection: index 0 gives 1 and index 2 gives 3.
	 */
	public int getSecurityType() {
		return this.selectedIndex + 1;
	}

	/**
	 * Does nothing if the popup has never been built.
	 */
	public void dismissPopup() {
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
		}
	}

	private class EncryptionTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public EncryptionTypeAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The list size follows popupShowing, so it reports zero rows while the popup is
			// marked closed.
			if (!popupShowing)
				return 0;
			return encryptionTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_list_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.spinner_text);
				holder.icon = (ImageView) convertView.findViewById(R.id.spinner_choose_icon);
				holder.divider = convertView.findViewById(R.id.spinner_list_item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rewritten on every bind because recycled rows are reused for different positions.
			holder.position = position;
			convertView.setOnClickListener(AddWifiDialog.this);

			holder.title.setText(encryptionTypes.get(position));

			// The check icon marks only the row that matches selectedIndex.
			if (selectedIndex == position) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			// Only the last row hides its divider.
			if (position == encryptionTypes.size() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Enables the right button only for a non-empty password longer than 7 characters: 7
	 * characters leave it disabled and 8 enable it. It is attached only while the type at position
	 * 2 is selected.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable edit) {
			if (!CommonUtils.isNullOrEmpty(edit.toString()) && edit.length() > 7)
				getRightButton().setEnabled(true);
			else
				getRightButton().setEnabled(false);
		}
	};

	/**
	 * Per-row cache of child views plus the bound position, stored as the row's tag and read back
	 * in onClick.
	 */
	public final class ViewHolder {
		public TextView title;
		public ImageView icon;
		public View divider;
		public int position;
	}
}
