/*
 * Carries the content of one float-window display plus exceptionState, which
 * FloatWindowEventMonitor uses as its memory of the last state it dispatched.
 */
package com.leo.wifi.ui.floatwindow;

import android.text.TextUtils;

public class FloatWindowInfo {
	public FloatWindowType wifiState;// 提示
	public String normalTip;// 正常状态下的提示
	public String exceptionMessage;// 异常情况下的提示
	public String jumpClsName;// 说明要跳转app
	public String forceTip;// 强制显示,每次都要显示
	public boolean sticky = false; //悬浮窗异常驻留
	/**
	 * 弹框的异常提示
	 */
	public FloatWindowType exceptionState;// 异常情况下的提示

	/**
	 * Builds key:value; pairs in a fixed order, skipping null or empty fields; sticky is never
	 * printed. Example: with only wifiState and exceptionState set it gives
	 * wifiState:A;exceptionState:B;.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (wifiState != null) {
			sb.append("wifiState:" + wifiState);
			sb.append(";");
		}
		if (!TextUtils.isEmpty(normalTip)) {
			sb.append("normalTip:" + normalTip);
			sb.append(";");
		}
		if (!TextUtils.isEmpty(forceTip)) {
			sb.append("forceTip:" + forceTip);
			sb.append(";");
		}

		if (!TextUtils.isEmpty(exceptionMessage)) {
			sb.append("exceptionMessage:" + exceptionMessage);
			sb.append(";");
		}
		if (exceptionState != null) {
			sb.append("exceptionState:" + exceptionState);
			sb.append(";");
		}
		if(!TextUtils.isEmpty(jumpClsName)){
		    sb.append("jumpClsName:" + jumpClsName);
		    sb.append(";");
        }
		return sb.toString();
	}

}
