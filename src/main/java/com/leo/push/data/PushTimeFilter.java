/*
 * Push message that adds hour and minute bounds, an interval and a tag.
 */
package com.leo.push.data;

public final class PushTimeFilter extends PushMessage {
	public int startHour;
	public int endHour;
	public int startMinute;
	public int endMinute;
	public int interval;
	public String filterTag;
}
