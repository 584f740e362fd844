/* Stand-in for the MoPub native ads SDK (com.mopub.nativeads); see adstub.AdStub. */
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset { TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT, STAR_RATING }

    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> assets) {
        desiredAssets = assets;
    }

    public EnumSet<NativeAdAsset> getDesiredAssets() {
        return desiredAssets;
    }

    public static final class Builder {
        private EnumSet<NativeAdAsset> assets;

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            this.assets = assets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(assets);
        }
    }
}
