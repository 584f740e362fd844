/*
 * Plain holder with public fields for a push message's display and delivery settings.
 */
package com.leo.push.data;

public class PushMessage {

    public String title;
    public String text;
    public String imageUrl;
    public int msgType;
    public int priority;
    public boolean silent;
}
