/*
 * Callback interface that receives JSON strings, either to invoke a payload or to add a time
 * filter.
 */
package com.leo.push.data;

public interface PushInvokeHelper {
	public void onInvoke(String json);

	public void addTimeFilter(String json);
}
