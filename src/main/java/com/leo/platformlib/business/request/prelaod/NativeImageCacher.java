package com.leo.platformlib.business.request.prelaod;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.FileDownloader;
import com.leo.platformlib.tools.FileUtils;
import com.leo.platformlib.tools.FileUtils2;
import com.leo.platformlib.tools.ReflectUtil;
import com.leo.platformlib.tools.ThreadHelper;
import com.leo.platformlib.tools.CacheKeys;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NativeImageCacher {

    private LinkedList<BaseNativeAd> ads;
    private String slotId;
    /**
     * Success callbacks look up the slot's ads in this shared pool when the download finishes, not
     * when the cacher is built.
     */
    private AdCacheManager2 cacheManager = AdCacheManager2.getInstance();

    public NativeImageCacher(String posId, LinkedList<BaseNativeAd> ads2) {
        ads = ads2;
        slotId = posId;
    }


    /**
     * Ads with a null campaign list and campaigns without an image URL are skipped.
     */
    public void cacheImages() {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        LinkedList<BaseNativeAd> adss = ads;
        for (final BaseNativeAd ad : adss) {
            List<Campaign> campaigns = ad.getData();
            if (ad == null || campaigns == null) {
                continue;
            }
            for (final Campaign campaign : campaigns) {
                final String imageUrl = campaign.getImageUrl();
                if (null == imageUrl) {
                    continue;
                }

                final String rootPath = FileUtils2.getExternalFilesPath(LeoAdPlatform.getAppContext());
                // For example, an ad with key K and three campaigns yields files K.0, K.1 and K.2
                // under rootPath/slotId; indexOf finds the first equal campaign, so equal
                // campaigns share one name.
                final String cacheId = CacheKeys.toKey(ad.toString()).concat(".")
                        .concat(String.valueOf(campaigns.indexOf(campaign)));

                final File path = new File(rootPath, slotId);

                // Downloads run off the calling thread; by the time the callback walks the pool,
                // an ad removed in the meantime simply finds no match.
                ThreadHelper.executeInBackground(new Runnable() {
                    public void run() {
                        FileDownloader.downloadFile(imageUrl, path.getAbsolutePath(),
                                cacheId, new FileDownloader.DownloadCallback() {
                                    public void onSuccess(String localPath) {
                                        String fileType = FileUtils.getFileType(localPath);
                                        File oldImageFile = new File(localPath);
                                        // The type from FileUtils.getFileType is appended after a
                                        // dot, e.g. a type of png turns K.0 into K.0.png; the
                                        // rename result is not checked.
                                        File newFile = new File(localPath.concat(".").concat
                                                (fileType));
                                        oldImageFile.renameTo(newFile);
                                        if (cacheManager.getCachedAds().get(slotId) != null) {
                                            for (BaseNativeAd cachedAd : cacheManager.getCachedAds()
                                                    .get(slotId)) {
                                                String cachedKey = CacheKeys.toKey(cachedAd.toString());
                                                String currentKey = CacheKeys.toKey(ad.toString());
                                                if (cachedKey.equals(currentKey)) {
                                                    for (Campaign campaignTemp : cachedAd.getData
                                                            ()) {
                                                        if (campaignTemp.getAppName().equals
                                                                (campaign.getAppName()) &&
                                                                campaignTemp.getImageUrl().equals
                                                                        (campaign.getImageUrl()) &&
                                                                campaignTemp.getType() == campaign
                                                                        .getType() &&
                                                                campaignTemp.getDescription()
                                                                        .equals(campaign
                                                                                .getDescription())) {
                                                            ReflectUtil.setFieldValue
                                                                    (campaignTemp, "mPreviewUrl",
                                                                            "file://".concat
                                                                                    (localPath
                                                                                            .concat
                                                                                                    (".")
                                                                                            .concat
                                                                                                    (fileType)));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // A failed download is only logged and leaves the campaign
                                    // unchanged.
                                    public void onFailure(String reason) {
                                        Debug.d("AD_LOG_PL", "download error " + reason);

                                    }
                                });
                    }
                });
            }
        }
    }


    public static boolean hasCachedImage(BaseNativeAd ad) {
        if (ad != null) {
            // only the first campaign's image is checked
            String adImageUrl = ad.getData().get(0).getImageUrl();
            return new File(adImageUrl.replace("file://", "")).exists();
        }
        return false;
    }

    /**
     * Runs under the AdCacheManager2.class lock. With no cached ads for the slot, every file in
     * its folder is deleted; otherwise a file is kept when its name before the first dot equals a
     * pooled ad's key. Any exception is swallowed and ends the pruning.
     */
    public static void pruneCache(String placementId) {
        if (placementId == null) return;
        try {
            AdCacheManager2 instance = AdCacheManager2.getInstance();
            synchronized (AdCacheManager2.class) {
                LinkedList<BaseNativeAd> campaigns = instance.getCachedAds().get(placementId);
                if (campaigns == null || campaigns.isEmpty()) {
                    File file = new File(FileUtils2.getExternalFilesPath(LeoAdPlatform.getAppContext())
                            .concat(File.separator).concat(placementId));
                    for (File child : file.listFiles()) {
                        // nothing cached for this slot: delete all of its files
                        if (child != null) {
                            FileUtils2.deleteFile(child.getAbsolutePath());
                        }
                    }
                    return;
                }

                File file = new File(FileUtils2.getExternalFilesPath(LeoAdPlatform.getAppContext())
                        .concat(File.separator).concat(placementId));

                Set<File> cacheFiles = new HashSet<>();
                File[] fileList = file.listFiles();
                for (int i = 0; i < campaigns.size(); i++) {
                    BaseNativeAd nativeAd = campaigns.get(i);
                    if (nativeAd == null) {
                        continue;
                    }
                    for (File tempFile : fileList) {
                        // The name before the first dot is the key, e.g. K.0.png gives K; a name
                        // without a dot makes substring throw, which ends pruning.
                        String absoluteCacheFilePath = tempFile.getName().substring(0, tempFile.getName().indexOf("."));
                        String cacheFileKey = absoluteCacheFilePath.substring(absoluteCacheFilePath.lastIndexOf(File.separator) + 1, absoluteCacheFilePath.length());
                        String currentKey = CacheKeys.toKey(nativeAd.toString());
                        if (currentKey.equals(cacheFileKey)) {
                            cacheFiles.add(tempFile);
                        }
                    }
                }

                // When no file belongs to any pooled ad, everything in the slot's folder is
                // deleted.
                if (cacheFiles.isEmpty() && fileList != null && fileList.length > 0) {
                    for (File tempFile : fileList) {
                        if (tempFile != null) {
                            FileUtils2.deleteFile(tempFile.getAbsolutePath());
                        }
                    }
                    return;
                }

                // Otherwise only unmatched files go, e.g. with a pooled ad keyed K, K.0.png stays
                // and J.0.png is deleted.
                if (fileList != null && fileList.length > 0) {
                    for (File f : fileList) {
                        if (f != null && !cacheFiles.contains(f)) {
                            FileUtils2.deleteFile(f.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
