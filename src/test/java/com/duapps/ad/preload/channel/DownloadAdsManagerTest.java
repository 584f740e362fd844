package com.duapps.ad.preload.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.common.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadAdsManagerTest {

    @Test
    public void refreshCachesUninstalledAdsUpToSizeAndDropsFailedPreparse() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.du.s55.a0";
        shadowOf(app.getPackageManager()).installPackage(installed);

        DownloadAdsManager manager = new DownloadAdsManager(app, 55, 60000L, 4);
        manager.refresh(true);
        shadowOf(Looper.getMainLooper()).idle();

        List<AdItem> ads = manager.getCachedAds();
        assertEquals(4, ads.size());
        assertEquals("com.example.du.s55.a1", ((AdData) ads.get(0).getRawData()).packageName);

        // a cache that holds ads is not refreshed again
        manager.refresh(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, manager.getCacheCount());

        Intent failed = new Intent("action_notify_preparse_cache_result");
        failed.putExtra("ad_id", ((AdData) ads.get(1).getRawData()).id);
        failed.putExtra("parse_result_type", 2);
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(failed);
        assertEquals(3, manager.getCacheCount());
    }
}
