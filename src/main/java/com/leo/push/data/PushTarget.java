/*
 * Push message that adds the activity, action, data and package it targets.
 */
package com.leo.push.data;

public final class PushTarget extends PushMessage {
	public String activity;
	public String action;
	public String data;
	public String packageName;
}
