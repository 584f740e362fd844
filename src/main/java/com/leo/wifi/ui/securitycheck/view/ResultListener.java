/*
 * Receives the final scan state after all step rows are shown.
 */
package com.leo.wifi.ui.securitycheck.view;

public interface ResultListener {
	/**
	 * 结束时扫描的结果状态
	 * @param resultState，0表示成功，1表示无网络，2表示有风险
	 */
	void onResult(int resultState);
}
