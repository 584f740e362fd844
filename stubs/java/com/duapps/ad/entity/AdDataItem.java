/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.entity;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdItemListener;
import com.duapps.ad.entity.common.AdItem;

public class AdDataItem implements AdItem {
    private final AdData data;
    private final String sourceType;
    private AdItemListener listener;
    private View view;

    public AdDataItem(Context context, AdData data, AdItemListener listener, String sourceType) {
        this.data = data;
        this.listener = listener;
        this.sourceType = sourceType;
    }

    @Override
    public void registerView(View view) {
        this.view = view;
    }

    @Override
    public void setItemListener(AdItemListener l) {
        listener = l;
    }

    @Override
    public void unregisterView() {
        view = null;
    }

    @Override
    public String getIconUrl() {
        return data.iconUrl;
    }

    @Override
    public String getImageUrl() {
        return data.imageUrl;
    }

    @Override
    public String getPrimaryText() {
        return data.title;
    }

    @Override
    public String getSecondaryText() {
        return data.description;
    }

    @Override
    public String getId() {
        return String.valueOf(data.id);
    }

    @Override
    public boolean isValid() {
        return data.isValid();
    }

    @Override
    public int getAdType() {
        return data.type;
    }

    @Override
    public Object getAdObject() {
        return data;
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public Object getRawData() {
        return data;
    }
}
