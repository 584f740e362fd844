package com.leo.advertisement.render;

/**
 * 广告view渲染回调
 */
public interface RenderListener {

    /**
     * 渲染通知
     *
     * @param renderer 渲染器
     */
    void onRendered(NativeAdRenderer renderer);
}
