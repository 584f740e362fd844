/*
 * Thin wrapper over the update, statistics, push and ad SDKs. AppBootstrap.onAppStart calls
 * initSdks, which starts LeoAgent with its update engine, then StatService, then push, then the ad
 * SDK, each using the same application and channel. Activities forward resume and pause here so
 * both analytics SDKs track sessions. reportEvent passes custom events to StatService.
 */
package com.leo.wifi.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.baidu.mobstat.StatService;
import com.leo.analytics.LeoAgent;
import com.leo.push.IPushStatHelper;
import com.leo.push.PushManager;
import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ad.AdManager;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.update.UpdateListenerProvider;
import com.leo.wifi.utils.UserProfile;

public class UpdateState {

    public static void initSdks() {
        initLeoUpdate();
        initStatService();
        initPush();
        AdManager.getInstance().initAdSdk(WMApplication.getInstance());
    }

    /**
     * Resume also records the last push show time. Pause has no push counterpart, so the two calls
     * are not symmetric.
     */
    public static void onActivityResumed(Activity activity) {
        LeoAgent.onResume();
        StatService.onResume(activity);
        PushManager.getInstance(activity).markLastShowTime();
    }

    public static void onActivityPaused(Activity activity) {
        LeoAgent.onPause();
        StatService.onPause(activity);
    }

    public static boolean isUpdateAvailable() {
        return LeoAgent.isUpdateAvailable();
    }

    private static void initLeoUpdate() {
        DebugLog.log("SDKWrapper", "initLeoUpdateSDK");
        WMApplication wmApplication = WMApplication.getInstance();
        // The channel from UserProfile.readChannel is shared by LeoAgent, StatService and
        // startPush.
        LeoAgent.init(wmApplication, UserProfile.readChannel(), "wifimaster");
        LeoAgent.initUpdateEngine(UpdateListenerProvider.createListener(wmApplication), true, false);
        LeoAgent.setDebugLevel(6);
    }

    private static void initStatService() {
        StatService.setAppChannel(WMApplication.getInstance(),
                UserProfile.readChannel(), true);
        StatService.setLogSenderDelayed(20);
        StatService.setDebugOn(false);
    }

    private static void initPush() {
        Context context = WMApplication.getInstance();
        // The handler is registered as the UI helper before push is started below.
        PushManager.getInstance(context).setUiHelper(PushInvokeHandler.getInstance(context));
        //setIcon
        try {
            // getIdentifier looks the mipmap up by name and returns 0 when it does not exist
            // instead of throwing, so setIcon then gets 0.
            int resourceId = context.getResources().getIdentifier("ic_launcher_notification_big", "mipmap", context.getPackageName());
            PushManager.getInstance(context).setIcon(resourceId);
        } catch (Resources.NotFoundException e) {
            DebugLog.error("SDKWrapper", "failed to get ICON");
        }
        PushManager.getInstance(context).setDebugLevel(6);
        // Starts push with a custom big-notification layout and the ids of its image and message
        // views.
        PushManager.getInstance(context).startPush(UserProfile.readChannel(),R.layout.custom_big_notification,R.id.img_big , R.id.tv_msg);
        // The stat helper ignores every push SDK event it receives.
        PushManager.getInstance(context).registerStatHelper(new IPushStatHelper() {
            @Override
            public void onPushSDKEvent(String eventName, String args) {
            }
        });
    }

    /**
     * The id and description are passed through unchanged. AppWallProxyActivity, for example,
     * sends its id with an empty description.
     */
    public static void reportEvent(String id, String des) {
        StatService.onEvent(WMApplication.getInstance(), id, des);
    }

}
