package com.leo.wifi.ui.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.leo.analytics.update.IUIHelper;
import com.leo.analytics.update2.UpdateMsgParser;
import com.leo.wifi.R;
import com.leo.wifi.utils.ToastUtils;

import java.util.List;

/**
 * The update engine's UI (LeoAgent.initUpdateEngine): a newer release is shown as a notification
 * that opens its first download link; a check the user asked for that finds none says so in a
 * toast.
 */
public class UpdateListenerProvider {

    static final int NOTIFICATION_ID = 0x7570;
    private static final String CHANNEL_ID = "update";

    public static IUIHelper createListener(final Context context) {
        return new IUIHelper() {
            @Override
            public void onNewVersion(UpdateMsgParser info, boolean manual) {
                showUpdateNotification(context, info);
            }

            @Override
            public void onNoNewVersion(boolean failed) {
                ToastUtils.showLongToastRes(failed ? R.string.update_check_failed : R.string.update_latest);
            }
        };
    }

    private static void showUpdateNotification(Context context, UpdateMsgParser info) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.update_new_version_title, info.getVersion()))
                .setContentText(context.getString(R.string.update_new_version_text))
                .setAutoCancel(true);
        List downloads = info.getDownloads();
        if (downloads != null && !downloads.isEmpty()) {
            Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(((String[]) downloads.get(0))[1]));
            download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, download,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
