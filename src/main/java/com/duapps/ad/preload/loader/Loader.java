/*
 * Contract for preload loaders: set a PreloadListener, then start loading.
 */
package com.duapps.ad.preload.loader;

import com.duapps.ad.preload.PreloadListener;

public interface Loader {

    void setListener(PreloadListener l);

    void start();

}
