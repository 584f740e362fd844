/*
 * Loader that forwards setListener and start unchanged to a DefaultLoader built from the same
 * context, pid and marketSid.
 */
package com.duapps.ad.preload.loader;

import android.content.Context;

import com.duapps.ad.preload.PreloadListener;

/**
 * 加载器代理
 */
public class DelegatingLoader implements Loader {

    private Loader delegate;

    public DelegatingLoader(Context context, int pid, int marketSid) {
        delegate = new DefaultLoader(context, pid, marketSid);
    }

    @Override
    public void setListener(PreloadListener l) {
        delegate.setListener(l);
    }

    @Override
    public void start() {
        delegate.start();
    }

}
