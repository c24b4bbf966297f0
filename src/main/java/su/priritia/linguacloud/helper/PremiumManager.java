/*
 * Wraps the Play Billing client: it opens a connection, queries product and subscription details,
 * launches purchase flows and works out whether a subscription is still active. Queries and
 * purchase flows run through startServiceConnection or executeServiceRequest, which run the work
 * once setup reports OK. The shared isServiceConnected flag lets executeServiceRequest skip
 * reconnecting while the service stays bound. Results come back asynchronously through
 * ICommand/ICommand2 callbacks or Kotlin function objects, and completed purchases reach the
 * BillingUpdatesListener through onPurchasesUpdated. Several operations come in two forms: a
 * Runnable one that stays silent when setup fails, and a Function0 one that also passes the
 * failing response code to an ifError callback.
 */
package su.priritia.linguacloud.helper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.SubscribeModel;

public class PremiumManager implements PurchasesUpdatedListener {
    private static final String TAG = "PremiumManager";

    private BillingClient billingClient;
    private int billingClientResponseCode;

    /**
     * True when the controller flags premium, or when the user's expDate, multiplied by 1000 to
     * match milliseconds, is not earlier than now; for example, expDate 1,700,000,000 is compared
     * as 1,700,000,000,000 ms.
     */
    public static boolean isPremium(){
        return Controller.getInstance().isPremium() || Controller.getInstance().getUser().expDate * 1000L >= System.currentTimeMillis();
    }

    // Is the service connected?
    private boolean isServiceConnected = false;
    private boolean isServiceInConnecting = false;

    // Billing updates listener.
    private BillingUpdatesListener billingUpdatesListener;

    /**
     *
     * @param context context used to build the billing client
     * @param billingUpdatesListener  Pass billing updates listener
     */
    public PremiumManager(final Context context, final BillingUpdatesListener billingUpdatesListener) {
        // Set the current activity to be the UpdateListener
        this.billingUpdatesListener = billingUpdatesListener;

        // Registering this instance as listener routes every purchase result from
        // launchBillingFlow to onPurchasesUpdated below. In this constructor a failed setup is
        // silent: the listener is simply never told that setup finished.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                billingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * Same setup as the other constructor, but if connection setup returns anything other than OK,
     * ifError receives that response code and onBillingClientSetupFinished is not called.
     */
    public PremiumManager(final Context context, final @NonNull BillingUpdatesListener billingUpdatesListener, @Nullable final Function1<Integer, Unit> ifError) {
        // Set the current activity to be the UpdateListener
        this.billingUpdatesListener = billingUpdatesListener;

        billingClient = BillingClient.newBuilder(context).setListener(this).build();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Notifying the listener that billing client is ready
                billingUpdatesListener.onBillingClientSetupFinished();
                return Unit.INSTANCE;
            }
        }, ifError);
    }

    /**
     * Checks subscription support synchronously first and answers (false, null) when it is
     * missing; otherwise it opens a fresh connection and requests details for the three
     * subscription products. The callback fires whenever a details list comes back, whatever the
     * response code, so a null list leaves it uncalled.
     */
    private void getSubscribes(final ICommand2<Boolean, List<SkuDetails>> callback) {
        if (!areSubscriptionsSupported()) {
            if (callback != null){
                callback.exec(false, null);
            }
            return;
        }
        Runnable executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                List<String> skus = new ArrayList<>();
                skus.add(Consts.Subscription.SUBSCRIPTION_365.getSubName());
                skus.add(Consts.Subscription.SUBSCRIPTION_30.getSubName());
                skus.add(Consts.Subscription.SUBSCRIPTION_180.getSubName());
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                                if (skuDetailsList != null && callback != null) {
                                    callback.exec(true, skuDetailsList);
                                }
                            }

                        });

            }
        };
        startServiceConnection(executeOnConnectedService);
    }

    /**
     * Looks up in-app product details for the given ids on a newly started connection, after
     * copying the ids into a new list. The callback always receives true with whatever list the
     * library returned, without checking the response code, so callers must inspect the list
     * rather than the flag. If setup fails, nothing is reported.
     */
    public void checkAvailablePurchases(final List<String> purchases, @Nullable final ICommand2<Boolean, List<SkuDetails>> callback) {
        Runnable executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                List<String> skus = new ArrayList<>();
                skus.addAll(purchases);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                if (callback != null) {
                                    callback.exec(true, skuDetailsList);
                                }
                            }

                        });

            }
        };
        startServiceConnection(executeOnConnectedService);
    }

    /**
     * Variant with no error hook: a failed setup then reports nothing, and a bad query reports
     * only (false, null).
     */
    public void checkPurchaseDetails(final String purchaseName, @Nullable final ICommand2<Boolean, SkuDetails> command) {
        checkPurchaseDetails(purchaseName, command, null);
    }

    /**
     * Success needs both an OK response and at least one detail, and then only the first entry is
     * passed on. Any other response calls ifError with the code before calling back with (false,
     * null). A failed connection setup also reaches ifError through startServiceConnection, but in
     * that case callback is not invoked.
     */
    public void checkPurchaseDetails(final String purchaseName, @Nullable final ICommand2<Boolean, SkuDetails> callback, @Nullable final Function1<Integer, Unit> ifError) {
        Function0<Unit> executeOnConnectedService = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                List<String> skus = new ArrayList<>();
                skus.add(purchaseName);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                if (responseCode == BillingClient.BillingResponse.OK && !skuDetailsList.isEmpty()){
                                    if (callback != null) {
                                        callback.exec(true, skuDetailsList.get(0));
                                    }
                                } else {
                                    if (ifError != null){
                                        ifError.invoke(responseCode);
                                    }
                                    if (callback != null) {
                                        callback.exec(false, null);
                                    }
                                }
                            }

                        });
                return Unit.INSTANCE;
            }
        };
        startServiceConnection(executeOnConnectedService, ifError);
    }

    /**
     * Builds the rows for a subscription list: first a header row of type PREMIUM_SUB_DESC, then
     * one SubscribeModel per returned product that matches a Consts.Subscription entry, sorted by
     * MonthCountComparator. Products not named in Consts.Subscription are dropped. If support is
     * missing the callback gets (false, null).
     */
    public void getAvailableSubscribes( final ICommand2<Boolean, List<ListsAndFoldersItem>> callback) {
        if (!areSubscriptionsSupported()) {
            if (callback != null){
                callback.exec(false, null);
            }
            return;
        }
        Runnable executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                List<String> skus = new ArrayList<>();
                skus.add(Consts.Subscription.SUBSCRIPTION_365.getSubName());
                skus.add(Consts.Subscription.SUBSCRIPTION_30.getSubName());
                skus.add(Consts.Subscription.SUBSCRIPTION_180.getSubName());
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                // A null list means no callback at all, as in getSubscribes.
                                if (skuDetailsList != null) {
                                    List<ListsAndFoldersItem> data = new ArrayList<>();
                                    data.add(new ListsAndFoldersItem() {
                                        @Override
                                        public int getItemType() {
                                            return Consts.ItemType.PREMIUM_SUB_DESC.getT();
                                        }

                                        @Override
                                        public String getName() {
                                            return null;
                                        }

                                        @Override
                                        public boolean isChecked() {
                                            return false;
                                        }
                                    });
                                    List<SubscribeModel> models = new ArrayList<>();
                                    // The outer loop walks the enum values and the inner loop the
                                    // returned details, pairing each product with its enum entry;
                                    // a sku returned twice would yield two models.
                                    for (int j = 0; j < Consts.Subscription.values().length; j++) {
                                        for (int i = 0; i < skuDetailsList.size(); i++) {
                                            if (Consts.Subscription.values()[j].getSubName().equals(skuDetailsList.get(i).getSku())) {
                                                models.add(new SubscribeModel(skuDetailsList.get(i), Consts.Subscription.values()[j]));
                                            }
                                        }
                                    }

                                    Collections.sort(models, new SubscribeModel.MonthCountComparator());

                                    data.addAll(models);
                                    if (callback != null) {
                                        callback.exec(true, data);
                                    }
                                }
                            }

                        });

            }
        };
        startServiceConnection(executeOnConnectedService);
    }

    /**
     * Launches the purchase screen at once when connected, or after a new connection's setup
     * succeeds. The outcome arrives later in onPurchasesUpdated, not here. If setup fails, nothing
     * happens and no error is reported.
     */
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String billingType) {
        executeServiceRequest(new Runnable(){
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * Same as above, but a failed connection setup passes its response code to ifError instead of
     * being silent.
     */
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String billingType, final @NonNull Function1<Integer, Unit> ifError) {
        executeServiceRequest(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
                billingClient.launchBillingFlow(activity, params);
                return Unit.INSTANCE;
            }
        }, ifError);
    }

    /**
     * Synchronous check on an already fetched purchase list: reports true when any purchase has
     * exactly the sku purchaseName. A null or empty list reports false.
     */
    public void checkInAppPurchase(final String purchaseName, @Nullable List<Purchase> purchases, @Nullable final ICommand<Boolean> command) {
        boolean available = false;
        if (null != purchases){
            available = CollectionsKt.any(purchases, new Function1<Purchase, Boolean>() {
                @Override
                public Boolean invoke(Purchase it) {
                    return it.getSku().equals(purchaseName);
                }
            });
        }

        if (command != null) {
            command.exec(available);
        }
    }

    /**
     * Derives the latest subscription end time from a purchase list and reports (isActive,
     * endMillis). Each purchase yields one time. A non-renewing 30, 180 or 365-day product adds
     * one period to its purchase time. A renewing one advances in whole periods to the first point
     * after now. An unknown sku keeps the raw purchase time. The largest time wins, and the
     * subscription is active when that time lies after now. Null or empty input reports (false,
     * 0).
     */
    public void check(List<Purchase> purchases, ICommand2<Boolean, Long> command) {
        if (purchases != null) {
            if (purchases.size() > 0) {
                List<Long> times = new ArrayList<>();
                for (int i = 0; i < purchases.size(); i++) {
                    long y = purchases.get(i).getPurchaseTime();
                    // Period lengths in milliseconds, with months counted as 30 days:
                    // 2,592,000,000 for one month, 15,552,000,000 for six and 31,536,000,000 for a
                    // 365-day year. The 24L factor makes the product long before it could overflow
                    // an int.
                    final long mon = 1000 * 60 * 60 * 24L * 30;
                    final long _6mon = 1000 * 60 * 60 * 24L * 30 * 6;
                    final long year = 1000 * 60 * 60 * 24L * 365;

                    if (purchases.get(i).getSku().equals(Consts.Subscription.SUBSCRIPTION_30.getSubName())){
                        if(purchases.get(i).isAutoRenewing()){
                            y = checkAutoRenewing(purchases.get(i), mon);
                        } else {
                            // Example: a non-renewing 30-day purchase made 40 days ago ended 10
                            // days ago, so on its own it counts as inactive.
                            y += mon;
                        }
                    } else if (purchases.get(i).getSku().equals(Consts.Subscription.SUBSCRIPTION_180.getSubName())){
                        if(purchases.get(i).isAutoRenewing()){
                            y = checkAutoRenewing(purchases.get(i), _6mon);
                        } else {
                            y += _6mon;
                        }
                    } else if (purchases.get(i).getSku().equals(Consts.Subscription.SUBSCRIPTION_365.getSubName())){
                        if(purchases.get(i).isAutoRenewing()){
                            y = checkAutoRenewing(purchases.get(i), year);
                        } else {
                            y += year;
                        }
                    }
                    times.add(y);
                }
                // Seeded from the first element, which exists because the list is non-empty on
                // this branch.
                long max = times.get(0);
                for (int i = 0; i < times.size(); i++) {
                    if (times.get(i) > max) {
                        max = times.get(i);
                    }
                }
                boolean isActive = false;
                // Only strictly later than now counts as active; an end time equal to the current
                // millisecond does not.
                if (max > System.currentTimeMillis()) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                if (command != null) {
                    command.exec(isActive, max);
                }
            } else {
                if (command != null) {
                    command.exec(false, 0L);
                }
            }
        } else {
            if (command != null) {
                command.exec(false, 0L);
            }
        }
    }

    /**
     * Returns the purchase time with only its month field replaced by the current month, keeping
     * day, time of day and year. Example: a purchase on the 15th of month 2, read during month 6,
     * gives the 15th of month 6 in the purchase year. A day past that month's end rolls into the
     * next month under the lenient Calendar.
     */
    private Long checkAutoRenewingMonth(Purchase p){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.getPurchaseTime());

        Calendar calendarNow = Calendar.getInstance();
        calendar.set(Calendar.MONTH, calendarNow.get(Calendar.MONTH));

        return calendar.getTimeInMillis();
    }

    /**
     * Steps forward from the purchase time in fixed periods until the first date strictly after
     * now, and returns that date as the end of the current renewal period. Example with a 30-day
     * period and a purchase 75 days ago: the candidates are 75, 45 and 15 days ago, then 15 days
     * from now, which is returned. A purchase time already in the future is returned unchanged.
     * The loop ends only because each period passed in is positive.
     */
    private Long checkAutoRenewing(Purchase p, long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.getPurchaseTime());

        long startDate = p.getPurchaseTime();

        while (true){
            if (isInPeriod(startDate)){
                return startDate;
            } else {
                startDate = updateDateByPeriod(startDate, time);
            }
        }
    }

    private Long updateDateByPeriod(long startDate, long plus){
        return startDate + plus;
    }

    /**
     * Converting through Calendar leaves the millisecond value unchanged, so this amounts to time
     * > now.
     */
    private boolean isInPeriod(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        if(calendar.getTimeInMillis() > System.currentTimeMillis()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Query in-app purchases and report the result to the callback
     */
    public void queryInAppPurchases(final @Nullable ICommand2<Boolean, Purchase.PurchasesResult> callback){
        // Runs at once if connected, otherwise after a new connection; a failed setup calls back
        // (false, null). A result with a non-OK code is dropped inside onQueryPurchasesFinished,
        // so the callback is then never called.
        executeServiceRequest(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Query for in app purchases.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                onQueryPurchasesFinished(result, callback);
                return Unit.INSTANCE;
            }
        }, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (callback != null) {
                    callback.exec(false, null);
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Queries subscription purchases only when subscriptions are supported; otherwise the result
     * stays null and the callback receives (false, null). Unlike queryInAppPurchases, a failed
     * connection setup reports nothing.
     */
    public void queryPurchases(final @Nullable ICommand2<Boolean, Purchase.PurchasesResult> callback){
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = null;
                if (areSubscriptionsSupported()) {
                    purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    purchasesResult.getResponseCode();
                }
                onQueryPurchasesFinished(purchasesResult, callback);
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result, @Nullable final ICommand2<Boolean, Purchase.PurchasesResult> command){
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || (result != null && result.getResponseCode() != BillingClient.BillingResponse.OK)){
            // A bad code ends here without calling command, so a caller waiting on it gets no
            // answer.
            Log.w(TAG, "Billing client was null or result code (" + (result != null ? result.getResponseCode() : null)
                    + ") was bad – quitting");
            return;
        }

        // A null result passes the check above and is reported with false; an OK result is
        // reported with true.
        if (command != null){
            command.exec(result != null, result);
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported() {
        // isFeatureSupported answers with a response code rather than a boolean, and only OK means
        // supported. It is called directly on the client, without waiting for a connection.
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponse.OK;
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Only an OK result reaches the listener, and purchases may still be null then; a user
        // cancel and every other code are only logged.
        if (responseCode == BillingClient.BillingResponse.OK) {
            billingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() – user cancelled the purchase flow – skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Implemented by the owner of this manager: setup completion comes from the constructors and
     * purchase updates come from onPurchasesUpdated.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(List<Purchase> purchases);
        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);
    }

    /**
     *
     * @param runnable this code will run when setup Done.
     */
    private void executeServiceRequest(Runnable runnable) {
        // isServiceConnected is true only between an OK setup and a disconnect. While it holds,
        // the work runs synchronously on the caller's thread; otherwise it waits for a new setup.
        // If that setup fails, the runnable is dropped without notice.
        if (isServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Same choice as above, with ifError receiving the setup response code when a new connection
     * fails; a null ifOK still opens the connection.
     */
    private void executeServiceRequest(@Nullable final Function0<Unit> ifOK, @Nullable Function1<Integer, Unit> ifError) {
        if (isServiceConnected) {
            if (null != ifOK){
                ifOK.invoke();
            }
        } else {
            startServiceConnection(ifOK, ifError);
        }
    }
    /**
     *
     * @param executeOnSuccess this code will run when setup Done.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call starts a new connection attempt on the shared client. OK sets
        // isServiceConnected and runs the work; any other code leaves the flag unchanged and drops
        // the work silently. A later disconnect clears the flag so the next executeServiceRequest
        // reconnects.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponse) {
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Remember the last setup result code.
                billingClientResponseCode = billingResponse;
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
            }
        });
    }

    /**
     * Function form of the above: a non-OK setup passes its code to ifError instead of being
     * silent, and the success work runs only on OK.
     */
    public void startServiceConnection(@Nullable final Function0<Unit> executeOnSuccess, final @Nullable Function1<Integer, Unit> ifError) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponse) {
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.invoke();
                    }
                } else {
                    if (null != ifError){
                        ifError.invoke(billingResponse);
                    }
                }
                // Remember the last setup result code.
                billingClientResponseCode = billingResponse;
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
            }
        });
    }

}
