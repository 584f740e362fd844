/*
 * Provides the shared dialog frame: a title, up to three text buttons, an optional bottom divider
 * and a content area that subclasses fill. Each frame part starts hidden and appears only when a
 * setter gives it text or makes it visible. A bound button runs its listener and then dismisses
 * the dialog.
 */
package com.leo.wifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;

public class BaseDialog extends Dialog {
	/**
	 * Container that subclasses inflate or add their own views into.
	 */
	protected RelativeLayout mContentLayout;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	private TextView mMiddleBtn;
	private TextView mTitleTxt;
	private ImageView mIconImg;
	private View mBottomDivider;
	public BaseDialog(Context context, int theme) {
		// initViews runs inside this constructor, so mContentLayout and the buttons are ready
		// before a subclass constructor body uses them.
		super(context, theme);    

		initViews();
	}

	private void initViews() {
		setContentView(R.layout.dialog_base);
		mContentLayout = (RelativeLayout) this.findViewById(R.id.content);

		mLeftBtn = (TextView) this.findViewById(R.id.dlg_left_btn);
		mRightBtn = (TextView) this.findViewById(R.id.dlg_right_btn);
		mMiddleBtn = (TextView) this.findViewById(R.id.dlg_mid_btn);
		mTitleTxt = (TextView) this.findViewById(R.id.dlg_title);
		mIconImg = (ImageView) this.findViewById(R.id.dlg_icon);
		mBottomDivider = this.findViewById(R.id.dlg_bottom_divider);

		mTitleTxt.setVisibility(View.GONE);
		mLeftBtn.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.GONE);
		mMiddleBtn.setVisibility(View.GONE);
		mBottomDivider.setVisibility(View.GONE);
	}

	public void addContentView(View view) {
		mContentLayout.addView(view);
	}

	private BaseDialog bindButton(TextView btn, CharSequence text, final ButtonClickListener listener) {
		// Null or empty text leaves the button hidden and without a click handler; the method
		// still returns this for chaining.
		if (!TextUtils.isEmpty(text)) {
			btn.setText(text);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onClick2(view);
					}

					// Each bound button dismisses the dialog after its listener runs, if the
					// dialog is still showing.
					if (isShowing()) {
						dismiss();
					}
				}
			});
		}

		return this;
	}

	public BaseDialog setLeftButton(CharSequence text, final ButtonClickListener listener) {
		return bindButton(mLeftBtn, text, listener);
	}

	public BaseDialog setMiddleButton(CharSequence text, final ButtonClickListener listener) {
		return bindButton(mMiddleBtn, text, listener);
	}

	public BaseDialog setRightButton(CharSequence text, final ButtonClickListener listener) {
		return bindButton(mRightBtn, text, listener);
	}
	
	public void setBottomDividerVisible(boolean visible) {
		if(mBottomDivider != null){
			if(visible){
				mBottomDivider.setVisibility(View.VISIBLE);
			}else{
				mBottomDivider.setVisibility(View.GONE);	
			}
		}
	}
	
	/**
	 * Subclasses use this to enable or disable the right button, for example after password length
	 * checks.
	 */
	public TextView getRightButton() {
		return mRightBtn;
	}
	
	@Override
	public void show(){
		try{
			// After showing, focus goes to the first visible button in the order right, middle,
			// left.
			super.show();
			if (mRightBtn.getVisibility() == View.VISIBLE) {
				mRightBtn.requestFocus();
			} else if (mMiddleBtn.getVisibility() == View.VISIBLE) {
				mMiddleBtn.requestFocus();
			} else if (mLeftBtn.getVisibility() == View.VISIBLE) {
				mLeftBtn.requestFocus();
			}
		}catch(Exception exp){
			// Exceptions from showing are logged and not rethrown, so the caller sees no failure.
			DebugLog.error("BaseDialog", exp.getMessage());
		}
	}

	public BaseDialog setDialogTitle(CharSequence title) {
		// A null or empty title leaves the title view hidden.
		if (!TextUtils.isEmpty(title)) {
			mTitleTxt.setText(title);
			mTitleTxt.setVisibility(View.VISIBLE);
		}

		return this;
	}

	public interface ButtonClickListener {
		public void onClick2(View view);
	}
}
