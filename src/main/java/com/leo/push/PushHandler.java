package com.leo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RemoteViews;

import com.leo.push.data.PushInvokeHelper;
import com.leo.push.data.PushMessage;
import com.leo.push.data.PushTarget;
import com.leo.push.data.PushTimeFilter;
import com.leo.push.util.BitmapLoader;
import com.leo.push.util.DeviceUtils;
import com.leo.push.util.ImageLoader2;
import com.leo.push.util.PushLog;

import java.util.Timer;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public final class PushHandler implements OnPushClickListener {

    Context context;
    private int layoutId = 0;
    private int imageId = 0;
    private int textId = 0;
    private int iconId = 0;
    private Timer timer;
    private ForegroundAppChecker timerTask;
    Handler uiHandler;
    PushView bannerView, dialogView;
    MessagePublisher callback;
    private ClickEventManager statReporter;
    public PushInvokeHelper invokeHelper;
    private String componentName;

    protected PushHandler(ClickEventManager statReporter, MessagePublisher callback, Context context, int icon,
                          int RemoteViewId, int imageId, int textId) {
        this.context = context;
        this.callback = callback;
        this.statReporter = statReporter;
        iconId = icon;
        layoutId = RemoteViewId;
        this.imageId = imageId;
        this.textId = textId;
        PushLog.logDebug("PushHandler", "iconID=" + iconId + "; layoutID=" + layoutId + "; ImageID="
                + this.imageId + "; TextID=" + this.textId);
        invokeHelper = PushManager.getInstance(context).getUiHelper();
        uiHandler = new UiHandler(this, context.getMainLooper());
    }

    static MqttMessage buildStatusMessage(String aid, String status, int type) {
        MqttMessage msg = null;
        try {
            PushLog.logDebug("PushHandler", "msgId=" + aid + "; subject=" + status + "; status=" + type);
            JSONObject jstr = new JSONObject();
            jstr.put("subject", status);
            jstr.put("push_id", aid);
            jstr.put("status_type", type);
            PushLog.logDebug("PushHandler", "jstr=" + jstr.toString());
            msg = new MqttMessage(jstr.toString().getBytes());
        } catch (Exception e) {
        }
        return msg;
    }

    static MqttMessage buildStatusMessage(String aid, String title, String text) {
        MqttMessage msg = null;
        try {
            JSONObject jstr = new JSONObject();
            jstr.put("subject", title);
            jstr.put("push_id", aid);
            jstr.put("status_type", text);
            msg = new MqttMessage(jstr.toString().getBytes());
        } catch (Exception e) {
        }
        return msg;
    }

    synchronized void removeView(PushView view, boolean stop) {
        if (view != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                wm.removeView(view);
            } catch (Exception ignored) {
            }

            if (stop) {
                view.setOnPushClickListener(null);
                if (view == bannerView) {
                    bannerView = null;
                } else if (view == dialogView) {
                    dialogView = null;
                }
            }
        }
        if (bannerView == null && dialogView == null) {
            cancelTimer();
        }
    }

    synchronized void showBanner(PushTimeFilter pushData) {
        if (bannerView == null) {
            bannerView = new PushView(context);
        }

        bannerView.setCancelable(pushData.silent);
        bannerView.setOnPushClickListener(this);

        int density = DeviceUtils.dpToPx(context, pushData.endHour);
        int margin = DeviceUtils.dpToPx(context, pushData.startMinute);
        bannerView.setCancelButtonSize(density, margin);

        bannerView.setTag(pushData);
        bannerView.loadUrl(pushData.filterTag);

        if (callback != null) {
            callback.publish(buildStatusMessage(pushData.title, pushData.text, 1));
        }
    }

    //推送广告
    synchronized void showDialog(PushTimeFilter pushData) {
        if (dialogView == null) {
            dialogView = new PushView(context);
        }

        dialogView.setCancelable(pushData.silent);
        dialogView.setOnPushClickListener(this);

        int density = DeviceUtils.dpToPx(context, pushData.endHour);
        int margin = DeviceUtils.dpToPx(context, pushData.startMinute);
        dialogView.setCancelButtonSize(density, margin);


        dialogView.setTag(pushData);
        dialogView.loadUrl(pushData.filterTag);

        if (callback != null) {
            callback.publish(buildStatusMessage(pushData.title, pushData.text, 1));
        }
    }


    //推送通知
    private void postNotification(PushTarget msgData) {
        CloudPushHelper.assertMainThread();
        new Thread(new DisplayPushTask(this, context, msgData,
                iconId, layoutId, textId, imageId)).start();
    }

    static boolean notifyPush(Context context, PushTarget msgData, int iconId, int remoteViewId, int txtId, int imageId) {
        CloudPushHelper.assertNotMainThread();

        boolean isSuccess = false;
        if (1 == msgData.msgType
                || 3 == msgData.msgType || 4 == msgData.msgType
                || 2 == msgData.msgType) {

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent();
            int msgType = msgData.msgType;
            String content = msgData.imageUrl;
            String msgId = msgData.title;
            String msgContent = msgData.text;
            clickIntent.setAction("com.leo.push.click");
            clickIntent.setClass(context, PushService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("d", msgType);
            bundle.putString("e", content);
            bundle.putString("a", msgId);
            bundle.putString("z", msgContent);
            int dataSource = msgData.priority;

            bundle.putInt("leo_push_data_source", dataSource);
            clickIntent.putExtras(bundle);


            PendingIntent pendingIntent = PendingIntent.getService(context, 1001, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(iconId == 0 ? android.R.drawable.stat_notify_more : iconId)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(msgData.packageName)
                    .setContentText(msgData.activity)
                    .setOngoing(!msgData.silent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(msgData.packageName);

            String msgSmallImageUrl = msgData.action;
            PushLog.logError("PushHandler", "msgData.msgSmallImageUrl = " + msgData.action);
            if (msgSmallImageUrl != null && !msgSmallImageUrl.trim().equals("")) {
                Bitmap smallBitmap = BitmapLoader.loadBitmap(msgSmallImageUrl);
                if (smallBitmap != null) {
                    int h = smallBitmap.getHeight();
                    int w = smallBitmap.getWidth();

                    int smallIconHeight = 64;
                    try {
                        smallIconHeight = (int) context.getResources().getDimension(
                                android.R.dimen.notification_large_icon_height);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                    builder.setLargeIcon(Bitmap.createScaledBitmap(smallBitmap,
                            (w * smallIconHeight) / h, smallIconHeight, false));
                }
            }


            String msgImageUrl = msgData.data;
            PushLog.logError("PushHandler", "msgData.msgImageUrl = " + msgData.data);
            RemoteViews remoteViews = null;
            if (msgImageUrl != null && !msgImageUrl.trim().equals("")) {
                Bitmap bitmap = BitmapLoader.loadBitmap(msgImageUrl);
                if (bitmap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int w = context.getResources().getDisplayMetrics().widthPixels;
                        int h = (w * bitmap.getHeight()) / bitmap.getWidth();

                        //set custom remote view
                        if (remoteViewId != 0 && imageId != 0 && txtId != 0) {
                            remoteViews = new RemoteViews(context.getPackageName(), remoteViewId);
                            remoteViews.setImageViewBitmap(imageId, Bitmap.createScaledBitmap(bitmap, w, h, false));
                            remoteViews.setTextViewText(txtId,msgData.packageName);
                        }
                        else {
                            builder.setStyle(new Notification.BigPictureStyle()
                                    .bigPicture(Bitmap.createScaledBitmap(bitmap, w, h, false)));
                        }
                    }
                }
            }

            Notification nf = builder.getNotification();
            if (remoteViews != null) {
                nf.bigContentView = remoteViews;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nf.priority = Notification.PRIORITY_MAX;
            }
            nm.notify(1001, nf);
            isSuccess = true;
        }
        return isSuccess;
    }

    private static Intent buildUrlIntent(String urlstr) {
        Uri url = Uri.parse(urlstr);
        return new Intent(Intent.ACTION_VIEW, url);
    }


    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            timerTask = null;
        }
    }

    synchronized void attachView(PushView view) {
        if (view != null) {
            try {

                Object tag = view.getTag();
                if (tag instanceof PushTimeFilter) {
                    PushTimeFilter pushData = (PushTimeFilter) tag;

                    if (view.getParent() == null) {

                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                        LayoutParams params = null;
                        if (1 == pushData.startHour) {

                            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                    DeviceUtils.dpToPx(context, 80f), //轻推送高度
                                    LayoutParams.TYPE_SYSTEM_ALERT,
                                    LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSPARENT);

                            params.gravity = pushData.endMinute == 1 ? Gravity.TOP : Gravity.BOTTOM;
                        } else if (2 == pushData.startHour) {
                            //获取屏幕尺寸
                            DisplayMetrics dm = context.getResources().getDisplayMetrics();
                            int margin = DeviceUtils.dpToPx(context, 50); //默认外间距50dp
                            int margin_v = dm.heightPixels * (margin << 1) / dm.widthPixels;//等比纵向间距
                            params = new LayoutParams(dm.widthPixels - (margin << 1),
                                    dm.heightPixels - margin_v,
                                    LayoutParams.TYPE_SYSTEM_ALERT,
                                    LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSPARENT);
                            params.gravity = Gravity.CENTER;
                        }


                        wm.addView(view, params);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void release() {
        callback = null;
        uiHandler = null;
        removeView(bannerView, true);
        removeView(dialogView, true);
    }

    protected final void handleNotificationClick(Intent intent) {
        PushLog.logDebug("PushHandler", "onPushNotifyClicked()");
        Bundle bundle = intent.getExtras();
        int msgType = bundle.getInt("d", -1);
        String content = bundle.getString("e");
        String actionContent = content;
        PushLog.logDebug("PushHandler", "actionContent=" + actionContent);
        String pushId = bundle.getString("a");
        String msgContent = bundle.getString("z");

        int dataSource = bundle.getInt("leo_push_data_source");
        bundle.clear();

        Intent mIntent = null;
        switch (msgType) {
            case 4:
                try {
                    this.componentName = parseComponent(actionContent);
                    if (invokeHelper != null)
                        invokeHelper.addTimeFilter(componentName);
                    mIntent = Intent.parseUri(actionContent, 0);
                    mIntent.setSelector(null);
                    mIntent.setFlags(mIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                } catch (Exception localException) {
                    mIntent = null;
                }
                break;
            case 1:
                mIntent = parseUrlIntent(actionContent);
                break;
            case 3:
                String pkgName = context.getPackageName();
                mIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                PushLog.logDebug("PushHandler", "launching for: " + pkgName + "; intent=" + mIntent);
                break;
            case 2:
                mIntent = buildUrlIntent(actionContent);
                break;
            default:
                mIntent = null;
                break;
        }//end switch

        if (mIntent != null) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            reportPushEvent("push_clk_", pushId);
            try {
                //页面启动注册的页面，使用iSwipe主页启动
                if (".quickgestures.ui.QuickGestureActivity".equals(componentName)) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.leo.iswipe");
                    if (launchIntent != null) {
                        PushLog.logDebug("testPushHandler", "mIntent");
                        context.startActivity(launchIntent);
                    } else {
                        PushLog.logDebug("testPushHandler", "intent");
                        context.startActivity(mIntent);
                    }
                } else {
                    context.startActivity(mIntent);
                }
                //打开页面之后----统计
                statReporter.recordClick(pushId, msgContent, 2, dataSource);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.publish(buildStatusMessage(pushId, "err", msgContent));
                }
            }
        } else {
            if (callback != null) {
                callback.publish(buildStatusMessage(pushId, "err", msgContent));
            }
        }
    }

    private Intent parseUrlIntent(String urlstr) {
        if (urlstr != null && urlstr.indexOf(",") >= 0) {
            String[] urls = urlstr.split(",");
            String marketUrl = null;
            String webUrl = null;
            for (String url : urls) {
                if (url != null && url.startsWith("http")) {
                    webUrl = url;
                } else if (url != null && url.startsWith("market")) {
                    marketUrl = url;
                }
            }
            //优先使用Google Play打开市场链接
            if (marketUrl != null && DeviceUtils.isPackageInstalled(context, "com.android.vending")) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                mIntent.setPackage("com.android.vending");
                return mIntent;
            }
            if (webUrl != null) {
                return buildUrlIntent(webUrl);
            }
        }
        return null;
    }

    private static void reportPushEvent(String prefix, String pushId) {
        CloudPushHelper.assertMainThread();
        String event = prefix + pushId;
        IPushStatHelper helper = CloudPushHelper.getStatHelper();
        if (helper != null) {
            helper.onPushSDKEvent("push_func", event);
        }
    }

    @Override
    public final void onPushClick(PushView view) {
        // 点击推送消息
        Object tag = view.getTag();
        if (tag instanceof PushTimeFilter) {
            PushTimeFilter pushData = (PushTimeFilter) tag;
            Intent mIntent = null;
            switch (pushData.msgType) {
                case 1:
                    mIntent = parseUrlIntent(pushData.imageUrl);
                    break;
                case 2:
                    mIntent = buildUrlIntent(pushData.imageUrl);
                    break;
            }
            if (mIntent != null) {
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(mIntent);
                    statReporter.recordClick(pushData.title, pushData.text, 2, pushData.priority);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.publish(buildStatusMessage(pushData.title, "err", pushData.text));
                    }
                }
            } else {
                PushLog.logError("PushHandler", "bad url -> " + pushData.imageUrl);
                if (callback != null) {
                    callback.publish(buildStatusMessage(pushData.title, "badurl", pushData.text));
                }
            }

        }
        removeView(view, true);
    }

    public final void handleMqttMessage(MqttMessage message) {
        CloudPushHelper.assertMainThread();
        String str = message.toString();
        Intent pushDebugIntent = new Intent("leo.push.debug");
        pushDebugIntent.putExtra("_EXTRA_PUSH_DEBUG_", str);
        context.sendBroadcast(pushDebugIntent);

        PushLog.logDebug("PushHandler", "push handleMessage -> " + message);
        JSONObject root;
        String pushId = null;
        PushMessage pushData = null;
        boolean hasErr = true;
        try {
            String content = new String(message.getPayload());
            root = new JSONObject(content);
            pushId = root.getString("a");
            reportPushEvent("push_fth_", pushId);
            if (CloudPushHelper.checkDuplicatePushId(pushId)) {
                return;
            }

            String subject =root.getString("z");
            if ("msg".equals(subject)) {//普通消息推送
                pushData = new PushTarget();
                pushData.priority = 0;
            } else if ("ad".equals(subject)) {//广告消息推送
                pushData = new PushTimeFilter();
                pushData.priority = 0;

            } else if ("directive".equals(subject)) {
                //接收调取状态
                //发送反馈消息给服务器
                Log.d("PushHandler", "receive the invoke msg");
                String imageUrl = root.getString("b");
                String mPushId = root.getString("a");
                if (invokeHelper != null)
                    invokeHelper.onInvoke(imageUrl);

                if (callback != null) {
                    Log.d("PushHandler", "onPushFeedback");
                    Log.d("PushHandler", "mPushId : " + mPushId + "category : " + subject);
                    callback.publish(buildStatusMessage(mPushId, subject, 1));
                }
                return;
            } else if ("config".equalsIgnoreCase(subject)) {


                long interval = Long.parseLong(root.getString("a"));
                if (interval >= 0) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putLong("reconnect_interval", interval)
                            .apply();
                }

                Log.d("PushHandler", "subject = " + subject + "     interval = " + interval);
                return;
            } else {
                hasErr = true;
            }
            if (pushData!=null) {
                pushData.text = subject;
                pushData.title = root.getString("a");

                if (pushData instanceof PushTarget) {//推送通知
                    PushTarget msgData = (PushTarget) pushData;
                    msgData.msgType = root.getInt("d");
                    msgData.imageUrl = root.getString("e");
                    int silent = root.getInt("f");
                    msgData.silent = silent == 1;
                    msgData.packageName = root.getString("b");
                    msgData.activity = root.getString("c");

                    if (!root.isNull("g")) {
                        msgData.data = root.getString("g");
                    }
                    if(!root.isNull("h")) {//小图标
                        msgData.action = root.getString("h");//小图标
                    }

                    postNotification(msgData);
                } else if (pushData instanceof PushTimeFilter) {//推送广告
                    PushTimeFilter adData = (PushTimeFilter) pushData;
                    adData.msgType = root.getInt("g");
                    adData.imageUrl = root.getString("h");
                    int silent = root.getInt("i");
                    adData.silent = silent == 1;
                    adData.filterTag = root.getString("b");
                    adData.startHour = root.getInt("c");
                    adData.endHour = root.getInt("d");
                    adData.startMinute = root.getInt("e");
                    adData.endMinute = root.getInt("f");
                    adData.interval = root.getInt("j");

                    ImageLoader2.load(adData.filterTag,
                            new UrlLoadCallback(this, adData, subject));
                }

                hasErr = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            hasErr = true;
        }

        if (callback != null && hasErr) {
            String title = pushData == null ? "unknow" : pushData.title;
            String text = pushData == null ? "unknow" : pushData.text;
            callback.publish(buildStatusMessage(title, "err", text));
        }
    }


    public final void handlePullMessage(JSONObject root) {
        CloudPushHelper.assertMainThread();
        PushLog.logDebug("PushHandler", "pull handleMessage -> " + root.toString());
        PushMessage pushData = null;
        String subject = null;
        boolean hasErr = true;
        try {
            String pushId = root.getString("a");
            if (CloudPushHelper.checkDuplicatePushId(pushId)) {
                return;
            }
            subject = root.getString("z");
            if ("msg".equals(subject)) {
                pushData = new PushTarget();
                pushData.priority = 1;
            } else if ("ad".equals(subject)) {
                pushData = new PushTimeFilter();
                pushData.priority = 1;

            } else if ("directive".equals(subject)) {
                //发送反馈消息给服务器
                Log.d("PushHandler", "receive the invoke msg");
                String imageUrl = root.getString("b");
                String mPushId = root.getString("a");
                if (invokeHelper != null)
                    invokeHelper.onInvoke(imageUrl);

                if (callback != null) {
                    Log.d("PushHandler", "onPushFeedback");
                    Log.d("PushHandler", "mPushId : " + mPushId + "category : " + subject);
                    callback.publish(buildStatusMessage(mPushId, subject, 1));
                }
                return;
            } else if ("config".equalsIgnoreCase(subject)) {
                long interval = Long.parseLong(root.getString("a"));
                if (interval >= 0) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putLong("reconnect_interval", interval)
                            .apply();
                }

                Log.d("PushHandler", "subject = " + subject + "     interval = " + interval);
                return;
            } else {
                hasErr = true;
            }

            if (pushData!=null) {
                pushData.text = subject;
                pushData.title = pushId;
                if (pushData instanceof PushTarget) {
                    PushTarget msgData = (PushTarget) pushData;
                    msgData.msgType = root.getInt("d");
                    msgData.imageUrl = root.getString("e");
                    int silent = root.getInt("f");
                    msgData.silent = silent == 1;
                    msgData.packageName = root.getString("b");
                    msgData.activity = root.getString("c");
                    if (!root.isNull("g")) {
                        msgData.data = root.getString("g");
                    }
                    if (!root.isNull("h")) {//小图标
                        msgData.action = root.getString("h");//小图标----注意push消息的id为h
                    }
                    postNotification(msgData);
                } else if (pushData instanceof PushTimeFilter) {
                    PushTimeFilter adData = (PushTimeFilter) pushData;
                    adData.msgType = root.getInt("g");
                    adData.imageUrl = root.getString("h");
                    int silent = root.getInt("i");
                    adData.silent = silent == 1;
                    adData.filterTag = root.getString("b");
                    adData.startHour = root.getInt("c");
                    adData.endHour = root.getInt("d");
                    adData.startMinute = root.getInt("e");
                    adData.endMinute = root.getInt("f");
                    adData.interval = root.getInt("j");


                    ImageLoader2.load(adData.filterTag,
                            new UrlLoadCallback(this, adData, subject));
                }

                hasErr = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            hasErr = true;
        }

        if (callback != null && hasErr) {
            String title = pushData == null ? "unknow" : pushData.title;
            String text = pushData == null ? "unknow" : pushData.text;
            callback.publish(buildStatusMessage(title, "err", text));
        }
    }

    @Override
    public final void onPageLoaded() {
        cancelTimer();

        timer = new Timer();
        timerTask = new ForegroundAppChecker(this);

        timer.schedule(timerTask, 0L, 200L);
    }

    @Override
    public final void onCancelClick(PushView view) {
        // 点击取消推送消息----上报点击数据
        Object tag = view.getTag();
        if (tag instanceof PushTimeFilter) {
            PushTimeFilter pushData = (PushTimeFilter) tag;
            statReporter.recordClick(pushData.title, pushData.text, 3, pushData.priority);
        }
        removeView(view, true);
    }

    private static String parseComponent(String content) {
        String mType = "d";
        if (content != null) {
            try {
                String[] conArr = content.split(";");
                if (conArr != null) {
                    for (String con : conArr) {
                        if (con.startsWith("component=")) {
                            String[] co = con.split("/");
                            mType = co[1];
                        }
                    }
                    PushLog.logDebug("testGetName", "mType is : " + mType);
                }
            } catch (Exception e) {
            }
        }
        return mType;
    }

}
