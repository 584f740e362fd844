/*
 * Carries the outcome of an ad request: a code, a message, the campaign, extra content and an ad
 * type, with a builder that sets them one by one.
 */
package com.leo.advertisement;

import com.leo.platformlib.business.request.Campaign;

public class AdResult {
    public int code;
    public String message = "";
    public Campaign campaign;
    public AdContent extra;

    /**
     * Defaults to 1 for results constructed directly.
     */
    public int adType = 1;

    @Override
    public String toString() {
        return "[code: " + code + " , msg: " + message + " , adType: " + adType + "]";
    }

    public static class AdResultBuilder {
        private int code;
        private String message;
        private int adType;
        private AdContent extra;
        private Campaign campaign;

        public AdResultBuilder withCode(int code) {
            this.code = code;
            return this;
        }

        public AdResultBuilder withMessage(String message) {
            this.message = message;
            return this;
        }

        public AdResultBuilder withAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public AdResultBuilder withExtra(AdContent content) {
            this.extra = content;
            return this;
        }

        public AdResultBuilder withCampaign(Campaign campaign) {
            this.campaign = campaign;
            return this;
        }

        /**
         * Copies every builder field, so any field left unset gets the builder's default: message
         * becomes null instead of "", and adType becomes 0 instead of 1.
         */
        public AdResult build() {
            AdResult adResult = new AdResult();
            adResult.code = this.code;
            adResult.message = this.message;
            adResult.adType = this.adType;
            adResult.extra = this.extra;
            adResult.campaign = this.campaign;
            return adResult;
        }
    }

}
