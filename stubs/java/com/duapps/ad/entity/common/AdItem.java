/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.entity.common;

import android.view.View;

import com.duapps.ad.AdItemListener;

public interface AdItem {
    void registerView(View view);

    void setItemListener(AdItemListener l);

    void unregisterView();

    String getIconUrl();

    String getImageUrl();

    String getPrimaryText();

    String getSecondaryText();

    String getId();

    boolean isValid();

    int getAdType();

    Object getAdObject();

    String getSourceType();

    Object getRawData();
}
