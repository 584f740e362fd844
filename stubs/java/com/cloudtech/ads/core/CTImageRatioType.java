/* Stand-in for the CloudTech / Yeahmobi SDK (com.cloudtech.ads); see adstub.AdStub. */
package com.cloudtech.ads.core;

public enum CTImageRatioType { RATIO_19_TO_10, RATIO_1_TO_1 }
