/* Stand-in for Facebook Audience Network (com.facebook.ads), partly under the renamed names the code calls; see adstub.AdStub. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
