package com.leo.push;

/**
 * 统计回调接口：push sdk把自己的事件交给应用去统计
 */
public interface IPushStatHelper {
    void onPushSDKEvent(String event, String args);
}
