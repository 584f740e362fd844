/* Stand-in for the Flurry SDK (com.flurry.android); see adstub.AdStub. */
package com.flurry.android.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Text assets go into a TextView; an image asset's URL is kept as the ImageView's tag. */
public final class FlurryAdNativeAsset {
    private final String name;
    private final String value;

    FlurryAdNativeAsset(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void loadAssetIntoView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        } else if (view instanceof ImageView) {
            view.setTag(value);
        }
    }
}
