package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ImageDownloader;
import com.leo.platformlib.tools.ReflectUtil;

import java.io.File;
import java.util.List;

public class CacheTask {

    private CacheListener listener;
    /**
     * Both states start at LOADING, so no result is reported until each image has finished one way
     * or the other.
     */
    private CacheState coverState = CacheState.LOADING;
    private CacheState iconState = CacheState.LOADING;
    private BaseNativeAd ad;

    public CacheTask(BaseNativeAd ad) {
        this.ad = ad;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when the ad is null or has no campaigns. start then does nothing, and the
     * listener is never called.
     */
    private Campaign getFirstCampaign(BaseNativeAd ad) {
        if (ad != null) {
            List<Campaign> list = ad.getData();
            if (list != null && !list.isEmpty()) {
                //只处理第一项campaign
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Builds the Runnable that start runs for the cover. A null cover URL counts as a failure, so
     * the listener can still be reached.
     */
    private Runnable createCoverDownloader(final BaseNativeAd ad, final Campaign campaign) {
        return new Runnable() {
            @Override
            public void run() {
                String coverUrl = campaign.getImageUrl();
                // A null cover URL counts as a failed cover download, so the listener is still
                // called.
                if (coverUrl != null) {
                    String dir = AdCacheUtils.getCacheDirectory();
                    String cacheName = AdCacheUtils.buildCacheFileName(ad, coverUrl);
                    ImageDownloader.DownloadListener l = new ImageDownloader.DownloadListener() {
                        @Override
                        public void onError(ImageDownloader.DownloadException e) {
                            Debug.d("AD_LOG_PL", "download error " + e.getMessage());
                            coverState = CacheState.FAILED;
                            notifyIfDone();
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(String path, String filePath) {
                            ReflectUtil.setFieldValue(campaign, "mPreviewUrl", "file://" + filePath);
                            Debug.d("AD_LOG_PL", "download cover success, file path:" + filePath);
                            coverState = CacheState.SUCCEED;
                            notifyIfDone();
                        }
                    };
                    // The target path is the cache directory joined with the key_hash name from
                    // AdCacheUtils.
                    new ImageDownloader(l).download(coverUrl, new File(dir, cacheName).getAbsolutePath());
                } else {
                    coverState = CacheState.FAILED;
                    notifyIfDone();
                }
            }
        };
    }

    /**
     * Same flow as the cover downloader but for the icon URL; a null icon URL is likewise treated
     * as a failure.
     */
    private Runnable createIconDownloader(final BaseNativeAd ad, final Campaign campaign) {
        return new Runnable() {
            @Override
            public void run() {
                String iconUrl = campaign.getIconUrl();
                if (iconUrl != null) {
                    String dir = AdCacheUtils.getCacheDirectory();
                    String cacheName = AdCacheUtils.buildCacheFileName(ad, iconUrl);
                    ImageDownloader.DownloadListener l = new ImageDownloader.DownloadListener() {
                        @Override
                        public void onError(ImageDownloader.DownloadException e) {
                            Debug.d("AD_LOG_PL", "download error " + e.getMessage());
                            iconState = CacheState.FAILED;
                            notifyIfDone();
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(String path, String filePath) {
                            ReflectUtil.setFieldValue(campaign, "mIconUrl", "file://" + filePath);
                            Debug.d("AD_LOG_PL", "download icon success, file path:" + filePath);
                            iconState = CacheState.SUCCEED;
                            notifyIfDone();
                        }
                    };
                    new ImageDownloader(l).download(iconUrl, new File(dir, cacheName).getAbsolutePath());
                } else {
                    iconState = CacheState.FAILED;
                    notifyIfDone();
                }
            }
        };
    }

    /**
     * Example: with cover SUCCEED and icon FAILED this calls onCacheResult(ad, true, false), which
     * AdCacheManager treats as a failed cache.
     */
    private void notifyIfDone() {
        if (iconState == CacheState.LOADING || coverState == CacheState.LOADING) {
            //还没有下载完
        } else {
            boolean success = coverState == CacheState.SUCCEED;
            boolean success2 = iconState == CacheState.SUCCEED;
            if (listener != null) {
                listener.onCacheResult(ad, success, success2);
            }
        }
    }

    /**
     * The two downloaders run one after the other here. Whether the downloads finish before start
     * returns depends on ImageDownloader.
     */
    public void start() {
        Campaign campaign = getFirstCampaign(ad);
        if (campaign != null) {
            Runnable coverDownloader = createCoverDownloader(ad, campaign);
            Runnable iconDownloader = createIconDownloader(ad, campaign);
            coverDownloader.run();
            iconDownloader.run();
        }
    }

    /**
     * Clears only the ad reference; the listener stays set.
     */
    public void release() {
        ad = null;
    }

    /**
     * Progress of a single image download.
     */
    private enum CacheState {
        LOADING, SUCCEED, FAILED
    }

    public interface CacheListener {

        void onCacheResult(BaseNativeAd ad, boolean coverState, boolean iconState);

    }

}
