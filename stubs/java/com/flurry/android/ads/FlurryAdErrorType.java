/* Stand-in for the Flurry SDK (com.flurry.android); see adstub.AdStub. */
package com.flurry.android.ads;

public enum FlurryAdErrorType { FETCH, RENDER, CLICK }
