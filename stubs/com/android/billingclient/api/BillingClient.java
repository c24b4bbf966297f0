// Stands in for Google Play Billing 1.x (only 4.0.0, with another API, is served): a client that
// answers unpaid. Setup succeeds, purchases come from PURCHASES (empty; only tests fill it).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** The purchases the store reports; empty here, filled only by tests in this package. */
    static final List<Purchase> PURCHASES = new ArrayList<>();

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Answers on the main thread after the call returns, as the library does. */
    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    /** No product details here: always an empty list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    /** There is no store to show: the flow never completes and onPurchasesUpdated is not called. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : PURCHASES) {
            if (skuType.equals(p.type)) list.add(p);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
