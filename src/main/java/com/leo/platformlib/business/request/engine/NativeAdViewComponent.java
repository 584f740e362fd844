/*
 * Roles of the views passed to the map-based registerView overload.
 */
package com.leo.platformlib.business.request.engine;

public enum NativeAdViewComponent {
    TITLE_VIEW,
    DESCRIPTION_VIEW,
    ICON_VIEW,
    COVER_VIEW,
    CTA_VIEW,
    AD_CHOICE_CONTAINER
}
