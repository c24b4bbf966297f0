// Stands in for Google Play Billing 1.x product query parameters (see BillingClient); the stand-in
// reports no products, so nothing is kept.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
