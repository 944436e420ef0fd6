// Stand-in for the Google Play Billing library.
package com.android.billingclient.api;

public final class BillingResult {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setResponseCode(int responseCode) {
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            return this;
        }

        /**
         * Builds an empty result, whereas the library's result keeps the set code and message.
         */
        public BillingResult build() {
            return new BillingResult();
        }
    }
}
