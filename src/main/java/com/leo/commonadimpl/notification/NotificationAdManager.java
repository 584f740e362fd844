/*
 * Drives the notification ad. refreshAd decides whether to start a load, onAdPrepared turns the
 * loaded content into a system notification, and a click opens NotificationNativeAdActivity. The
 * presenter and its slot live in the static presenterPair and are parked in NativeAdCache under
 * "presenter_pair_notification" between steps, so whichever code takes the entry next owns it.
 * Loads go through AdLoadProxyActivity after a server-time sync and the presenter's availability
 * check. The notification's tap and dismissal send broadcasts restricted to this package.
 */
package com.leo.commonadimpl.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdContent;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.MainThreads;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.advertisement.nativead.NativeAdCache;
import com.leo.advertisement.nativead.NativeAdListener;
import com.leo.commonadimpl.AdLoadProxyActivity;
import com.leo.commonadimpl.AdLoadQueue;
import com.leo.wifi.R;

public class NotificationAdManager implements NativeAdListener {

    /**
     * Null after a successful showAd until the next refresh or isAdReady. After a fresh refresh it
     * holds a loader with no slot until preloadAd fills one in.
     */
    private static NativeAdCache.CacheEntry presenterPair;
    private static NotificationAdManager instance = new NotificationAdManager();

    private NotificationAdManager() {
    }

    public static NotificationAdManager getInstance() {
        return instance;
    }

    /**
     * The icon is loaded first and the notification is built only in the completion callback, so
     * no notification appears without its icon. A failed download releases the loader instead.
     */
    private void showAdNotification(final AdContent adContent) {


        ImageLoader.getInstance().loadImage(adContent.getIconUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                Logger.log("native ad", "notification ad icon downloaded, show notification");

                Context context = AppContext.get();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                // Above API 23 the notification uses a custom RemoteViews layout; older versions
                // use the standard title, text and large icon fields.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_ad_layout_for_nougat);
                    remoteViews.setImageViewBitmap(R.id.ad_icon, bitmap);
                    remoteViews.setTextViewText(R.id.ad_title, adContent.getTitle());
                    remoteViews.setTextViewText(R.id.ad_description, adContent.getDescription());

                    builder.setContent(remoteViews)
                            .setWhen(System.currentTimeMillis())
                            .setTicker(adContent.getTitle())
                            .setPriority(0)
                            .setOngoing(false)
                            .setSmallIcon(R.mipmap.ad_icon_notification_small)
                            .setAutoCancel(true);
                    builder.setOnlyAlertOnce(true);
                    builder.setChannelId("notification_ad");
                } else {
                    builder.setWhen(System.currentTimeMillis())
                            .setTicker(adContent.getTitle())
                            .setPriority(0)
                            .setOngoing(false)
                            .setLargeIcon(bitmap)
                            .setSmallIcon(R.mipmap.ad_icon_notification_small)
                            .setContentTitle((CharSequence) adContent.getTitle())
                            .setContentText(adContent.getDescription())
                            .setAutoCancel(true);
                }

                //add click and dismiss pending event
                int pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // The two PendingIntents use different request codes, so each keeps its own
                // broadcast. FLAG_ONE_SHOT lets each fire once, and FLAG_UPDATE_CURRENT replaces
                // an older pending intent with the same code.
                builder.setContentIntent(PendingIntent.getBroadcast(context, 0x0ABA, new Intent("com.leo.commonadimpl.action.NOTIFICATION_AD_CLICKED").setPackage(context.getPackageName()), pendingIntentFlags));
                builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0x0ABB, new Intent("com.leo.commonadimpl.action.NOTIFICATION_AD_DELETED").setPackage(context.getPackageName()), pendingIntentFlags));

                Notification notification = builder.build();
                try {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= 26) {
                        // On API 26 and later the channel must exist before posting, with the same
                        // id given to the builder. Re-creating it with that id does not add a
                        // second channel.
                        manager.createNotificationChannel(new android.app.NotificationChannel("notification_ad", "Ads", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    // The fixed id means a newer ad notification replaces an older one instead of
                    // stacking.
                    manager.notify(9823, notification);
                } catch (Exception e) {
                    Logger.error("native ad", "error when show native ad notification:" + e.getMessage());
                }

                // Runs even when posting threw, since the catch only logs.
                AdEventReporter.trackEvent("zEY");

                // Starts a new showing interval for NotificationAdPresenter.isAvailable.
                recordShowingTime();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason fail) {
                Logger.error("native ad", "error when download icon");
                // With no icon there is no notification, so the loader and its ads are destroyed
                // and the shared pair is cleared.
                releaseAd();
            }
        });
    }

    public void onNotificationClicked() {
        Logger.log("native ad", "perform notification ad click");
        showAd(AppContext.get());
    }

    public void onNotificationDeleted() {
        Logger.log("native ad", "notification deleted by user or other apps");
    }

    /**
     * Synchronized on the singleton. The null checks make repeated calls do nothing.
     */
    private synchronized void releaseAd() {
        if (presenterPair != null && presenterPair.loader != null) {
            Logger.log("native ad", "native ad notification clear ad stuff");
            presenterPair.loader.destroyAll();
            presenterPair = null;
        }
    }

    private void recordShowingTime() {
        if (presenterPair != null && presenterPair.loader != null) {
            Logger.log("native ad", "record notification ad latest showing time");
            presenterPair.loader.onCleanup();
        }
    }

    /**
     * Three cases. If nothing is cached, a fresh presenter is started. A cached slot that is
     * active but not ready is still loading and is put back untouched. Otherwise the existing
     * presenter loads again. Every load waits for the server-time sync, then runs the availability
     * check on the main thread.
     */
    public static void refreshAd() {
        presenterPair = NativeAdCache.getInstance().take("presenter_pair_notification");

        if (presenterPair == null) {
            final BaseNativeAdLoader loader = new NotificationAdPresenter();
            AdLoadQueue.syncServerTime(new Runnable() {
                @Override
                public void run() {
                    MainThreads.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loader.isAvailable()) {
                                // The entry holds only the loader here; adEntity stays null until
                                // preloadAd assigns one.
                                presenterPair = new NativeAdCache.CacheEntry();
                                presenterPair.loader = loader;
                                launchLoadProxy();
                            }
                        }
                    });
                }
            });
        } else {
            if (presenterPair.loader != null) {
                if (presenterPair.loader.isActive(presenterPair.adEntity) && !presenterPair.loader.isReady(presenterPair.adEntity)) {
                    Logger.log("native ad", "notification native ad is requesting");
                    // Returned to the cache so later lookups by key still find the loading entry.
                    NativeAdCache.getInstance().put("presenter_pair_notification", presenterPair);
                } else {
                    AdLoadQueue.syncServerTime(new Runnable() {
                        @Override
                        public void run() {
                            MainThreads.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the shared field when the posted task runs, not when
                                    // refreshAd was called.
                                    if (presenterPair.loader.isAvailable()) {
                                        preloadAd();
                                        launchLoadProxy();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }


    private static void launchLoadProxy() {
        Context context = AppContext.get();
        Intent intent = new Intent(context, AdLoadProxyActivity.class);
        intent.putExtra("key_ad_type", "ad_type_notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Needs a pair with a loader, as set by refreshAd. The loaded slot is stored back under the
     * cache key so isAdReady and the activity can find it.
     */
    public static void preloadAd() {
        if (presenterPair != null && presenterPair.loader != null) {
            Logger.log("native ad", "notification ad preload");
            // Set before loading, so onAdPrepared reaches this manager and posts the notification.
            presenterPair.loader.setListener(instance);
            presenterPair.adEntity = presenterPair.loader.loadAdInContext(null);
            NativeAdCache.getInstance().put("presenter_pair_notification", presenterPair);
        }
    }

    /**
     * Falls back to the cache when the field is empty, as it is after showAd clears it.
     */
    public boolean isAdReady() {
        if (presenterPair == null) {
            presenterPair = NativeAdCache.getInstance().take("presenter_pair_notification");
        }
        return presenterPair != null ? presenterPair.loader.isReady(presenterPair.adEntity) : false;
    }

    public void showAd(Context context) {
        if (!isAdReady()) {
            Logger.log("native ad", "try show notification ad content, but ad not prepared");
            return;
        }

        // The activity takes the entry from the cache. The field is cleared after launch, so this
        // manager no longer holds it.
        NativeAdCache.getInstance().put("presenter_pair_notification", presenterPair);

        //start activity
        Intent intent = new Intent(context, NotificationNativeAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        presenterPair = null;
    }

    @Override
    public void onAdPrepared(AdSlot adEntity, AdResult adResult) {
        Logger.log("native ad", "notification ad is prepared, download ad icon");
        // extra carries the title, description and icon URL; without it no notification is posted.
        AdContent adContent = adResult.extra;
        if (adContent != null) {
            showAdNotification(adContent);
        }
    }

    @Override
    public void onAdDismissed(AdSlot adEntity) {

    }

    @Override
    public void onAdFailed(AdSlot adEntity) {

    }

    @Override
    public void onAdShown(AdSlot adEntity, ViewGroup adContainer) {

    }

    @Override
    public void onAdRendered(AdSlot adEntity, AdResult adResult) {

    }

    @Override
    public void onAdReleased(AdSlot adEntity) {

    }
}
