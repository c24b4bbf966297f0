// Stands in for a Google Play Billing 1.x purchase (see BillingClient); only tests in this package
// make them.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only a type, sku, time and renewal flag, whereas the library's purchase also carries a
 * token, order id and signature.
 */
public class Purchase {
    final String type;
    private final String sku;
    private final long purchaseTime;
    private final boolean autoRenewing;

    Purchase(String type, String sku, long purchaseTime, boolean autoRenewing) {
        this.type = type;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
