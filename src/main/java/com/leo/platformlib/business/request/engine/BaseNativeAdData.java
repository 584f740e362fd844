package com.leo.platformlib.business.request.engine;

/** Base of the per-network ad data records (CampaignData). */
public class BaseNativeAdData {
}
