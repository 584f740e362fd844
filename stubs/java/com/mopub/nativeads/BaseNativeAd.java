/* Stand-in for the MoPub native ads SDK (com.mopub.nativeads); see adstub.AdStub. */
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
