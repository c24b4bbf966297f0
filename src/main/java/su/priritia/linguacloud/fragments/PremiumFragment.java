/*
 * Shows a paged premium screen whose adapter offers subscription items and social-share buttons,
 * and connects those choices to billing and to the VK, Facebook and Twitter SDKs. A PremiumManager
 * is built in onCreateView with this fragment as its billing listener. Once its setup finishes,
 * existing purchases are queried and either checked for an expiry time or replaced by the list of
 * subscriptions on sale. A confirmed expiry is stored for the user, set in the Controller, sent to
 * the server and shown in the pager. Social logins and shares return through onActivityResult,
 * which passes each result to the matching SDK callback.
 */
package su.priritia.linguacloud.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialog;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.PremiumPagerAdapter;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.PremiumManager;
import su.priritia.linguacloud.helper.SocialManager;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.SubscribeModel;
import su.priritia.linguacloud.model.SubscriptionExpire;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Implements the billing listener so PremiumManager can report setup, purchase changes and
 * consumption back to this screen.
 */
@SuppressWarnings("ResourceType")
public class PremiumFragment extends BaseFragment implements PremiumManager.BillingUpdatesListener{

    private static final String TAG = "PremiumFragment";

    private ViewPager viewPager;
    private RadioGroup rgDots;
    private RadioButton rb1, rb2, rb3;

    private PremiumPagerAdapter adapter;

    /**
     * Collects Facebook share results; it is created in onCreate and fed from onActivityResult
     * when the request code is the Facebook share code.
     */
    private CallbackManager cm;
    /**
     * Receives the VK login outcome from VKSdk.onActivityResult; a successful token calls toVK
     * again, which then takes the share branch.
     */
    private VKCallback<VKAccessToken> vkCallback;
    private static final String TEST_TEXT = "test text";
    private static final String TEST_LINK_TITLE = "check it";
    private static final String TEST_TWEET = "test tweet";

    private ToolbarView toolbar;

    /**
     * Built in onCreateView, so it is null until the view has been created.
     */
    private PremiumManager premiumManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cm = CallbackManager.Factory.create();
        vkCallback = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {toVK();}
            @Override
            public void onError(VKError error) {Log.v(TAG, "onError: "+error.errorMessage);}
        };

    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.PREMIUM;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_premium,container,false);
        // Passing this fragment as the listener is what leads to the later
        // onBillingClientSetupFinished and onPurchasesUpdated calls.
        premiumManager = new PremiumManager(getContext(), this);
        // Views must be looked up first, because the toolbar and pager setup both dereference the
        // fields that setViews fills.
        setViews(v);
        setToolbar();
        setViewPager();
        return v;
    }

    /**
     * Called from the adapter's subscribe listener with the model's SkuDetails; the SKU is bought
     * as a "subs" type product.
     */
    private void sub(SkuDetails details)
    {
        premiumManager.initiatePurchaseFlow(getActivity(), details.getSku(), "subs");
    }

    /**
     * When not logged into VK, this launches the VK login activity with the SDK's authorization
     * request code; the result comes back through onActivityResult to vkCallback, which calls this
     * method again.
     */
    private void toVK(){
        if (SocialManager.VK.isAuth()) {
            SocialManager.VK.shareWithLink(TEST_TEXT,
                    TEST_LINK_TITLE,
                    "https://www.lingua-cloud.com/",
                    new VKShareDialog.VKShareDialogListener() {
                        @Override
                        public void onVkShareComplete(int postId) {
                            // A completed share reports the VK social bonus to the server;
                            // subscribe() is called without an observer, so the response is not
                            // read.
                            Api.Request
                                    .setBonuses(Consts.SocialBonuses.VK)
                                    .subscribe();
                        }

                        @Override
                        public void onVkShareCancel() {}

                        @Override
                        public void onVkShareError(VKError error) {
                            Log.v(TAG, "onVkShareError: " + error.errorMessage);
                        }
                    })
                    .show(getFragmentManager(),TAG);
        } else {
            startActivityForResult(
                    SocialManager.VK.getIntentToLogin(getActivity()),
                    VKServiceActivity.VKServiceType.Authorization.getOuterCode());
        }
    }

    /**
     * Shares through the Facebook SDK with cm, so these callbacks fire only after onActivityResult
     * hands the share result to cm; success reports the Facebook bonus.
     */
    private void toFB(){
        SocialManager.FB.share(
                this,
                cm,
                "https://www.lingua-cloud.com/",
                new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Api.Request
                        .setBonuses(Consts.SocialBonuses.FB)
                        .subscribe();
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException error) {
                Log.v(TAG, "onError: " + error.getMessage());
            }
        });
    }

    /**
     * Tweets at once when logged in; otherwise it authenticates first and tweets from the success
     * callback. No bonus request is sent on this path.
     */
    private void toTW(){
        if (SocialManager.TW.isLogginIn()) {
            SocialManager.TW.simpleTweet(getActivity(), TEST_TWEET);
        } else {
            SocialManager.TW.simpleAuth(getActivity(), new TwitterAuthClient(), new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    SocialManager.TW.simpleTweet(getActivity(), TEST_TWEET);
                }

                @Override
                public void failure(TwitterException e) {
                    Log.v(TAG, "failure: "+e.getMessage());
                }
            });
        }
    }

    private void toInviteFb(){

    }

    /**
     * Offers the result to each SDK in turn: Facebook only for its share code, VK for every code,
     * and Twitter only for code 140. When VKSdk reports that it did not handle the result, the
     * base implementation is invoked once more.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //FB
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            cm.onActivityResult(requestCode, resultCode, data);
        }
        //VK
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        //TW
        if (requestCode == 140) {
            // A new TwitterAuthClient receives the result and passes the login outcome on to
            // Twitter's callback.
            new TwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routes the adapter's social buttons to the share methods and keeps the dot radio group in
     * step with the visible page.
     */
    private void setViewPager(){
        adapter = new PremiumPagerAdapter(getContext());
        adapter.setPremiumListener(new PremiumPagerAdapter.PremiumListener() {
            @Override
            public void onVK() {
                toVK();
            }
            @Override
            public void onFB() {
                toFB();
            }
            @Override
            public void onTW() {
                toTW();
            }
            @Override
            public void inviteFB() {
                toInviteFb();
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Relies on the radio group holding one child per page in the same order; for
                // example, page index 2 checks the group's third child.
                rgDots.check(rgDots.getChildAt(position).getId());
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the first dot before any swipe, because ViewPager does not call onPageSelected for
        // the initial page.
        rb1.setChecked(true);
        // Choosing a subscription item in the pager starts the purchase flow for that item's
        // SkuDetails.
        adapter.setSubListener(new ICommand<SubscribeModel>() {
            @Override
            public void exec(SubscribeModel model) {
                sub(model.getSkuDetail());
            }
        });
    }

    private void setToolbar(){
        toolbar.setTitle(R.string.fragment_premium_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View v){
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        rgDots = (RadioGroup) v.findViewById(R.id.radiogPremiumDots);
        rb1 = (RadioButton) v.findViewById(R.id.rbPrem1);
        rb2 = (RadioButton) v.findViewById(R.id.rbPrem2);
        rb3 = (RadioButton) v.findViewById(R.id.rbPrem3);
    }

    /**
     * Replaces the adapter's subscription data with a single expiry item built from the date, so
     * the pager shows the active subscription instead of the offers.
     */
    private void setCurrentSubscribe(long date){
        SubscriptionExpire item = new SubscriptionExpire(date);
        List<ListsAndFoldersItem> items = new ArrayList<>();
        items.add(item);
        adapter.setSubData(items);
    }

    /**
     * Runs after billing setup completes. Any existing purchase goes to onPurchasesUpdated to be
     * checked; with none, the subscriptions on sale are loaded.
     */
    @Override
    public void onBillingClientSetupFinished() {
        premiumManager.queryPurchases(new ICommand2<Boolean, Purchase.PurchasesResult>() {
            @Override
            public void exec(Boolean success, Purchase.PurchasesResult purchase) {
                if (purchase.getPurchasesList().size() > 0) {
                    onPurchasesUpdated(purchase.getPurchasesList());
                } else {
                    premiumManager.getAvailableSubscribes(new ICommand2<Boolean, List<ListsAndFoldersItem>>() {
                        @Override
                        public void exec(Boolean success, List<ListsAndFoldersItem> items) {
                            if (success) {
                                adapter.setSubData(items);
                            } else  if (PremiumFragment.this.isAdded()){
                                PremiumFragment.this.toast("Подписки не поддерживаются этим устройством");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // The expiry value is in milliseconds, as it is divided by 1000 before it is sent to the
        // server.
        premiumManager.check(purchases, new ICommand2<Boolean, Long>() {
            @Override
            public void exec(Boolean success, Long expDate) {
                if (success) {
                    // On success the expiry is saved for the current user, set in the Controller,
                    // shown in the pager and sent in seconds; for example, 90,000 ms is sent as
                    // 90.
                    MultiUserHelper.updateExpDate(Controller.getInstance().getUser().userId, expDate, LinguaCloudApp.context);
                    Controller.getInstance().setPremium(expDate);
                    setCurrentSubscribe(expDate);
                    Api.Request
                            .setExpDate((int)(expDate/1000))
                            .subscribe();
                } else {
                    // Without a valid purchase the screen falls back to offering the subscriptions
                    // on sale, as it does when there are no purchases.
                    premiumManager.getAvailableSubscribes(new ICommand2<Boolean, List<ListsAndFoldersItem>>() {
                        @Override
                        public void exec(Boolean success, List<ListsAndFoldersItem> items) {
                            if (success) {
                                adapter.setSubData(items);
                            } else  if (PremiumFragment.this.isAdded()){
                                PremiumFragment.this.toast("Подписки не поддерживаются этим устройством");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }
}
