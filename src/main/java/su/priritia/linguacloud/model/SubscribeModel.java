/*
 * Pairs a billing SkuDetails with the subscription plan it sells, so a row can show one-time and
 * per-month prices. The comparator orders plans by their length in months.
 */
package su.priritia.linguacloud.model;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.helper.Utils;

public class SubscribeModel implements ListsAndFoldersItem {

    private static final String TAG = "SubscribeModel";
    private SkuDetails skuDetail;
    private Consts.Subscription subscription;

    public SubscribeModel(SkuDetails skuDetail, Consts.Subscription subscription) {
        this.skuDetail = skuDetail;
        this.subscription = subscription;
    }

    public SkuDetails getSkuDetail() {
        return skuDetail;
    }

    public Consts.Subscription getSubscription() {
        return subscription;
    }

    /**
     * Reduces the price string to digits, parses it and divides by the plan's month count using
     * integer division. The fraction is lost before widening to double: 1200 over 12 gives 100.0,
     * but 1000 over 12 gives 83.0. A month count of 0 throws ArithmeticException, and a price with
     * no digits fails to parse.
     */
    public double getPerMonth() {
        int perMonth = Integer.valueOf(Utils.onlyDigits(Utils.getFloatFromSku(skuDetail.getPrice()))) / subscription.getMonthCount();
        return perMonth;
    }

    /**
     * Parses the price the same way as getPerMonth, without dividing.
     */
    public int getOneTimePayment() {
        return Integer.valueOf(Utils.onlyDigits(Utils.getFloatFromSku(skuDetail.getPrice())));
    }

    /**
     * Only the 365-day plan is flagged as the profitable choice.
     */
    public boolean isProfit() {
        return subscription == Consts.Subscription.SUBSCRIPTION_365;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.PREMIUM_SUB.getT();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    /**
     * Orders plans so that fewer months come first.
     */
    public static class MonthCountComparator implements Comparator<SubscribeModel> {
        @Override
        public int compare(SubscribeModel subscribeModel, SubscribeModel t1) {
            return subscribeModel.getSubscription().getMonthCount() - t1.getSubscription().getMonthCount();
        }
    }
}
