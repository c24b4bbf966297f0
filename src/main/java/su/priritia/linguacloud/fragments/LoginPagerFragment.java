/*
 * Runs the sign-in screen: a tab pager with a password login page and a registration page, plus
 * Facebook, VK and Twitter sign-in. Each social flow gets an identity from its SDK and resolves an
 * email. It then checks the local multi-user store and either registers before logging in or logs
 * in directly. A successful login stores the session token in Controller and ends in getUser,
 * which loads the profile, records the account in the multi-user history, caches it and switches
 * to the next fragment. The isFromReg flag travels through the chain and picks that fragment. SDK
 * login screens report back through onActivityResult, which hands each result to its SDK callback,
 * and the callback restarts the matching request.
 */
package su.priritia.linguacloud.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.LoginTabAdapter;
import su.priritia.linguacloud.event.CheckPremiumEvent;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.OnLoginEvent;
import su.priritia.linguacloud.event.ProgressEvent;
import su.priritia.linguacloud.event.SimpleDialogEvent;
import su.priritia.linguacloud.event.TimeOutEvent;
import su.priritia.linguacloud.helper.CacheHelper;
import su.priritia.linguacloud.helper.LikeAppHelper;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.OfflineQueueManager;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.RuntimeUpdater;
import su.priritia.linguacloud.helper.SocialManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.LoginResponse;
import su.priritia.linguacloud.model.MultiUser;
import su.priritia.linguacloud.model.RegResponse;
import su.priritia.linguacloud.model.ResponseWithID;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.model.VKUserInfoResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Fragment that owns every login path of the screen; the adapter supplies the page UI and raises
 * listener calls back into this class.
 */
public class LoginPagerFragment extends BaseFragment{
    private static final String TAG = "LoginPagerFragment";

    /**
     * Auth type written into MultiUser history: LOGIN for email and password accounts, REGISTER
     * for every social account, and tryAutoLogin2 branches on that value.
     */
    private static final int LOGIN = 0;
    private static final int REGISTER = 1;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LoginTabAdapter loginTabAdapter;
    private ToolbarView toolbar;
    /**
     * Read from the "BACK" argument; setToolbar shows a back button only when it is true.
     */
    private boolean isBack;
    /**
     * Receives Facebook login results, but only when onActivityResult forwards them.
     */
    private CallbackManager callbackManager;
    /**
     * Seeded from the SDK's current token and replaced by vkCallback; vkRequest and alertEmailVk
     * read its userId and email.
     */
    private VKAccessToken vkToken;
    private VKCallback<VKAccessToken> vkCallback;
    private TwitterAuthClient twitterAuthClient;
    /**
     * Facebook token; fbRequest reloads it from the SDK, and alertEmailFB reads its user id after
     * the profile lookup.
     */
    private AccessToken accessToken;
    private ProgressBar progressLogin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments isBack stays false, so the toolbar hides its back button.
        if (getArguments() != null) isBack = getArguments().getBoolean("BACK");

        // Callbacks are built in onCreate so they exist before any SDK result can reach
        // onActivityResult.
        initSocialCallbacks();
    }

    private void initSocialCallbacks(){
        // Facebook success stores the token and calls fbRequest again, which now finds a current
        // token and goes on to the profile lookup; cancel and error are only logged.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                        fbRequest();
                    }

                    @Override
                    public void onCancel() {
                        Log.v(TAG, "onCancel: fb callback");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.v(TAG, "onError: " + exception.getMessage());
                    }
                });

        // Invoked through VKSdk.onActivityResult in onActivityResult; success stores the token and
        // reruns vkRequest, which then takes its authorised branch.
        vkCallback = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                vkToken = res;

                vkRequest();
            }

            @Override
            public void onError(VKError error) {
                Log.v(TAG, "onError: " + error.errorMessage);
            }
        };

        // May be null when VK was never authorised; vkCallback fills it later.
        vkToken = VKAccessToken.currentToken();

        // One client is kept so that onActivityResult delivers the Twitter result to the same
        // instance that started the authorisation.
        twitterAuthClient = new TwitterAuthClient();
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LOGIN_PAGER;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_pager, container, false);

        // Order matters: initTabAdapter needs viewPager and tabLayout from setViews, and
        // setToolbar needs toolbar.
        setViews(view);
        initTabAdapter();
        setListeners();
        setToolbar();

        return view;
    }

    /**
     * Replays the last saved account when the adapter asks for it; false does nothing. Social
     * accounts (type REGISTER) are matched by social type against the FB, VK and TW descriptions,
     * and the saved email, password and name are passed as mail, social id and name; if no
     * description matches, nothing runs. Any other type is a plain password login. Every branch
     * passes isFromReg false, so a replay never opens the first-start screen.
     */
    private void tryAutoLogin2(boolean isLastChecked){
        if(isLastChecked){
            if(loginTabAdapter.getLastUser().getType() == REGISTER){
                if(loginTabAdapter.getLastUser().getSocialType().equals(Consts.SocialBonuses.FB.getDesc())){
                    loginFB(loginTabAdapter.getLogData().getEmail(), loginTabAdapter.getLogData().getPassword(), loginTabAdapter.getLogData().getName(), false);
                }

                if(loginTabAdapter.getLastUser().getSocialType().equals(Consts.SocialBonuses.VK.getDesc())){
                    loginVK(loginTabAdapter.getLogData().getEmail(), loginTabAdapter.getLogData().getPassword(), loginTabAdapter.getLogData().getName(), false);
                }

                if(loginTabAdapter.getLastUser().getSocialType().equals(Consts.SocialBonuses.TW.getDesc())){
                    loginTW(loginTabAdapter.getLogData().getEmail(), loginTabAdapter.getLogData().getPassword(),loginTabAdapter.getLogData().getName(), false);
                }
            } else {
                login(loginTabAdapter.getLogData(), false);
            }
        }
    }

    private void initTabAdapter(){
        loginTabAdapter = new LoginTabAdapter(getContext());
        // The adapter calls this with whether the saved account should be logged in automatically.
        loginTabAdapter.setAutoLoginListener(new ICommand<Boolean>() {
            @Override
            public void exec(final Boolean isAuto) {
                // The pager fills its pages while it measures; a login that switches screens at once
                // (offline) waits for that pass to end.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        tryAutoLogin2(isAuto);
                    }
                });
        }
    });
        // The page-change listener moves the tab indicator when the user swipes, and the tab
        // listener below moves the pager when a tab is tapped, keeping both in step.
        viewPager.setAdapter(loginTabAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Needs loginTabAdapter to exist, so it runs after the adapter is created.
        setAdapterListeners();
    }

    private void setAdapterListeners(){
        loginTabAdapter.setAuthListener(new LoginTabAdapter.AuthListener() {
            @Override
            public void onForgot(final LoginTabAdapter.LogRegData data) {
                customSimpleDialog("Выслать новый пароль на почту?", "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(Utils.checkEmailAdress(data.getEmail())){
                            Api.Request.resetPassword(data.getEmail()).subscribe(new Api.DataSubscriber<ResponseWithID>() {
                                @Override
                                public void onNext(ResponseWithID response) {
                                    toast(R.string.new_pass_to_email);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failure shows a toast and posts a sticky ErrorDialogEvent,
                                    // using the HTTP message and status code when the server
                                    // answered and the exception message otherwise; being sticky,
                                    // it still reaches a subscriber that registers after the post.
                                    super.onError(e);
                                    toast(R.string.something_went_wrong);
                                    if (e instanceof HttpException) {
                                        HttpException httpException = ((HttpException) e);
                                        ErrorDialogEvent event = new ErrorDialogEvent(httpException.message(), httpException.code());
                                        EventBus.getDefault().postSticky(event);
                                    } else {
                                        ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                                        EventBus.getDefault().postSticky(event);
                                    }
                                }
                            });
                        } else {
                            toast(R.string.incorrect_email);
                        }
                    }
                }, "Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null, null);
            }

            @Override
            public void onLogin(LoginTabAdapter.LogRegData data) {
                // A manual login is never treated as a new registration.
                login(data, false);
            }
        });

        loginTabAdapter.setRegListener(new LoginTabAdapter.RegListener() {
            @Override
            public void onPrivacy() {
                toLicense();
            }

            @Override
            public void onTerms() {
                toTerms();
            }

            @Override
            public void onReg(LoginTabAdapter.LogRegData data) {
                // Registration goes ahead only for an address that passes Utils.checkEmailAdress.
                if(Utils.checkEmailAdress(data.getEmail())){
                    registerUser(data);
                } else {
                    toast(R.string.incorrect_email);
                }

            }
        });

        // One listener instance is shared by both pages, so the social buttons on either tab start
        // the same flows.
        LoginTabAdapter.SocialListener socialListener = new LoginTabAdapter.SocialListener() {
            @Override
            public void onVK() {
                vkRequest();
            }

            @Override
            public void onFB() {
                fbRequest();
            }

            @Override
            public void onTW() {
                twRequest();
            }
        };

        loginTabAdapter.setSocialListener1(socialListener);
        loginTabAdapter.setSocialListener2(socialListener);
    }

    private void toLicense() {
        // Opens the policy page in whatever app handles ACTION_VIEW for that URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wordsapp.example/privacy-policy-rus")));
    }

    private void toTerms() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wordsapp.example/terms-of-use-rus")));
    }

    /**
     * With an active Twitter session it fetches the email and logs in directly, with no local
     * lookup and no registration. Without one it runs authorisation, fetches the email, and
     * registers when no local account has that email, otherwise logs in. The social id is always
     * the Twitter user id as a string. Failures at any step are only logged.
     */
    private void twRequest(){
        final TwitterSession twitterSession = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
        if(twitterSession != null){
            SocialManager.TW.getUserEmail(twitterAuthClient, new com.twitter.sdk.android.core.Callback<String>() {
                @Override
                public void success(Result<String> result) {
                    loginTW(result.data ,String.valueOf(twitterSession.getUserId()), twitterSession.getUserName(), false);
                }

                @Override
                public void failure(TwitterException e) {
                    Log.v(TAG, "failure: " + e.getMessage());
                }
            });
        } else {
            SocialManager.TW.simpleAuth(getActivity(), twitterAuthClient, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(final Result<TwitterSession> result) {
                    // A fresh client is used for the email request here, whereas the
                    // active-session branch uses the shared one.
                    SocialManager.TW.getUserEmail(new TwitterAuthClient(), new com.twitter.sdk.android.core.Callback<String>() {
                        @Override
                        public void success(final Result<String> emailResult) {
                            if(MultiUserHelper.getUserByMail(emailResult.data, getContext()) == null){
                                regTW(result.data.getUserName(), emailResult.data, String.valueOf(result.data.getUserId()));
                            } else {
                                loginTW(emailResult.data, String.valueOf(result.data.getUserId()), result.data.getUserName(), false);
                            }
                        }

                        @Override
                        public void failure(TwitterException e) {
                            Log.v(TAG, "failure: " + e.getMessage());
                        }
                    });
                }

                @Override
                public void failure(TwitterException e) {
                    Log.v(TAG, "failure: " + e.getMessage());
                }
            });
        }
    }

    /**
     * Network work runs on the io scheduler and callbacks on the main thread, so the UI calls
     * inside them are allowed. Status 1 moves straight to loginTW as a new registration; any other
     * status shows a toast.
     */
    private void regTW(final String name, final String mail, final String social_id){
        Api.getInstance().regByTW(name, mail, social_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<RegResponse>() {
                    @Override
                    public void onNext(RegResponse regResponse) {
                        if(regResponse.status == 1){
                            loginTW(mail, social_id, name, true);
                        } else {
                            toast(R.string.something_went_wrong);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }
                });
    }

    /**
     * The progress bar is shown here and hidden in both callbacks. Status 1 stores the session
     * token, which getUser needs, and loads the profile as a REGISTER account of type TW; any
     * other status is only logged.
     */
    private void loginTW(final String mail, final String social_id, final String name, final boolean isFromReg){
        showLoginProgress();
        Api.getInstance().loginTW(mail, social_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<LoginResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoginProgress();
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        hideLoginProgress();
                        if(loginResponse.status == 1){
                            Controller.getInstance().setSessionToken(loginResponse.token);
                            getUser(null, REGISTER, social_id, Consts.SocialBonuses.TW.getDesc(), isFromReg);
                        } else {
                            Log.v(TAG, "login tw: " + loginResponse.reason);
                        }
                    }
                });
    }

    /**
     * When the SDK reports authorisation it loads the user's name by vkToken.userId. With no email
     * in the token the user is asked to type one; otherwise it registers when no local account has
     * the email and logs in when one does. Without authorisation it starts the VK login screen
     * with the SDK's authorisation request code, and the result comes back through
     * onActivityResult and vkCallback, which calls this method again.
     */
    private void vkRequest(){
        if(SocialManager.VK.isAuth()){
            SocialManager.VK.getUserInfoByAPI(vkToken.userId)
                    .subscribe(new Api.DataSubscriber<VKUserInfoResponse>() {
                        @Override
                        public void onNext(VKUserInfoResponse vkUserInfoResponse) {
                            if(vkToken.email == null){
                                alertEmailVk(getFullName(vkUserInfoResponse));
                            } else if(MultiUserHelper.getUserByMail(vkToken.email, getContext()) == null){
                                regVK(getFullName(vkUserInfoResponse), vkToken.email, vkToken.userId);
                            } else {
                                loginVK(vkToken.email, vkToken.userId, getFullName(vkUserInfoResponse), false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if(e instanceof HttpException){
                                HttpException exception = ((HttpException) e);
                                ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                                EventBus.getDefault().postSticky(event);
                            } else {
                                ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                                EventBus.getDefault().postSticky(event);
                            }
                        }
                    });
        } else {
            startActivityForResult(SocialManager.VK.getIntentToLogin(getActivity()), VKServiceActivity.VKServiceType.Authorization.getOuterCode());
        }
    }

    /**
     * The typed email is not validated: a locally known address logs in, any other text registers.
     * The title reuses the Facebook prompt string.
     */
    private void alertEmailVk(final String name){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText et = new EditText(getContext());
        builder.setView(et);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(MultiUserHelper.getUserByMail(et.getText().toString(), getContext()) != null){
                    loginVK(et.getText().toString(), vkToken.userId, name, false);
                } else {
                    regVK(name, et.getText().toString(), vkToken.userId);
                }
            }
        });
        builder.setTitle(R.string.enter_email_fb);
        builder.show();
    }

    /**
     * Joins the first entry's names with one space, so firstName "X" and lastName "Y" give "X Y";
     * an empty list makes get(0) throw.
     */
    private String getFullName(VKUserInfoResponse response){
        return response.response.get(0).firstName + " " + response.response.get(0).lastName;
    }

    /**
     * Status 1 logs in as a new registration. Otherwise a reason equal to the server's
     * already-registered text logs in as an existing user with isFromReg false, and any other
     * reason shows a toast.
     */
    private void regVK(final String name, final String mail, final String social_id){
        Api.getInstance().regByVK(name, mail, social_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<RegResponse>() {
                    @Override
                    public void onNext(RegResponse regResponse) {
                        Utils.printItem(regResponse);
                        if(regResponse.status == 1){
                            loginVK(mail, social_id, name, true);
                        } else {
                            Log.v(TAG, "reg vkContinue: " + regResponse.message);
                            if(regResponse.reason.equals("Пользователь уже зарегистрирован")){
                                loginVK(mail, social_id, name, false);
                            } else {
                                toast(R.string.something_went_wrong);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }
                });
    }

    /**
     * Like loginTW, but a refused login also shows the server reason. That toast runs only while
     * the fragment is added, because the response can arrive after it has left its activity.
     */
    private void loginVK(final String mail, final String social_id, final String name, final boolean isfromReg){
        showLoginProgress();
        Api.getInstance().loginVK(mail, social_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<LoginResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoginProgress();
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        hideLoginProgress();
                        Utils.printItem(loginResponse);
                        if(loginResponse.status == 1){
                            Controller.getInstance().setSessionToken(loginResponse.token);
                            getUser(null, REGISTER, social_id, Consts.SocialBonuses.VK.getDesc(), isfromReg);
                        } else {
                            if(isAdded()){
                                toast(loginResponse.reason);
                            }
                            Log.v(TAG, "login vkContinue: " + loginResponse.reason);
                        }
                    }
                });
    }

    /**
     * A current token goes straight to the profile lookup. Without one, the SDK login asks for the
     * public_profile and email permissions, and its result returns through onActivityResult,
     * callbackManager and onSuccess, which calls this method again.
     */
    private void fbRequest(){
        accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken != null){
            getFacebookUserProfile(accessToken);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(
                    LoginPagerFragment.this,
                    Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Same outcome rules as regVK: status 1 logs in as new, the already-registered reason logs in
     * as existing, and anything else shows a toast.
     */
    private void regFB(final String name, final String mail, final String social_id){
        Api.getInstance().regByFB(name, mail, social_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<RegResponse>() {
                    @Override
                    public void onNext(RegResponse regResponse) {
                        if(regResponse.status == 1){
                            loginFB(mail, social_id, name, true);
                        } else if(regResponse.reason.equals("Пользователь уже зарегистрирован")) {
                            loginFB(mail, social_id, name, false);
                        } else {
                            toast(R.string.something_went_wrong);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }
                });
    }

    /**
     * Only status 1 does anything beyond hiding progress: it stores the token and loads the
     * profile as a REGISTER account of type FB. Other statuses are silently dropped.
     */
    private void loginFB(final String mail, final String social_id, final String name, final boolean isFromReg){
        showLoginProgress();
        Api.getInstance().loginFB(mail, social_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<LoginResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoginProgress();
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        hideLoginProgress();
                        if(loginResponse.status == 1){
                            Controller.getInstance().setSessionToken(loginResponse.token);
                            getUser(null, REGISTER, social_id, Consts.SocialBonuses.FB.getDesc(), isFromReg);
                        }
                    }
                });
    }

    /**
     * The one-element arrays act as mutable holders that the anonymous callback can write to. A
     * stored account with this Facebook user id replaces the email from Facebook, so a returning
     * user is not prompted again. A missing or empty email opens alertEmailFB; otherwise a known
     * email logs in and an unknown one registers.
     */
    private void getFacebookUserProfile(final AccessToken accessToken){
        final String[] mail = new String[1];
        final String[] name = new String[1];
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph call gave no user data, and the flow stops
                        // without any message.
                        if(object == null) return;
                        // getString throws when "name" is absent; the exception is swallowed and
                        // name stays null. optString does not throw, so a missing email reaches
                        // the empty-string check below.
                        try {
                            name[0] = object.getString("name");
                            mail[0] = object.optString("email");
                        } catch (JSONException e) {

                        }
                        MultiUser user = MultiUserHelper.getUserBySocialID(accessToken.getUserId(), getContext());
                        if(user != null) mail[0] = user.getEmail();
                        if(mail[0] == null || mail[0].equals("")){
                            alertEmailFB(name[0]);
                            return;
                        }
                        if(MultiUserHelper.getUserByMail(mail[0], getContext()) != null){
                            loginFB(mail[0], accessToken.getUserId(), name[0], false);
                        } else {
                            regFB(name[0], mail[0], accessToken.getUserId());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Tells the Graph request which profile fields to return; the callback reads only name and
        // email.
        parameters.putString("fields", "id, name, first_name,last_name, email");
        request.setParameters(parameters);
        // Runs the request in the background, so this method returns before the callback fires.
        request.executeAsync();
    }

    /**
     * Same flow as alertEmailVk, taking the social id from the accessToken field that fbRequest
     * set before the profile lookup.
     */
    private void alertEmailFB(final String name){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText et = new EditText(getContext());
        builder.setView(et);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(MultiUserHelper.getUserByMail(et.getText().toString(), getContext()) != null){
                    loginFB(et.getText().toString(), accessToken.getUserId(), name, false);
                } else {
                    regFB(name, et.getText().toString(), accessToken.getUserId());
                }
            }
        });
        builder.setTitle(R.string.enter_email_fb);
        builder.show();
    }

    /**
     * Success logs in with the same form data and isFromReg true, so the first-start screen
     * follows; a refusal shows the server reason.
     */
    private void registerUser(final LoginTabAdapter.LogRegData data){
        Api.getInstance().register(data.getName(), data.getEmail(), data.getPassword())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<RegResponse>() {
                    @Override
                    public void onNext(RegResponse regResponse) {
                        if(regResponse.status == 1){
                            login(data, true);
                        } else {
                            toast(regResponse.reason);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }
                });
    }

    /**
     * Online, it posts the credentials. Status 1 stores the token, registers the Firebase
     * messaging token as a fire-and-forget request whose result is ignored, and then loads the
     * profile as a LOGIN account with the password kept. Offline, it restores the cached profile
     * instead, and no server check happens.
     */
    private void login(final LoginTabAdapter.LogRegData data, final boolean isFromReg){
        if(Utils.isOnline(getContext())){
            Api.getInstance().login(data.getEmail(), data.getPassword())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Api.DataSubscriber<LoginResponse>() {
                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            if (loginResponse.status == 1) {
                                // The token has to be set before getUser, which reads it from
                                // Controller to request the profile.
                                Controller.getInstance().setSessionToken(loginResponse.token);
                                Api.Request.addFcmToken(FirebaseInstanceId.getInstance().getToken()).subscribe(new Api.DataSubscriber<SyncResponse>() {
                                    @Override
                                    public void onNext(SyncResponse response) {
                                    }
                                });
                                getUser(data.getPassword(), LOGIN, null, null, isFromReg);
                            } else {
                                toast(loginResponse.reason);
                                Log.v(TAG, "status 0: " + loginResponse.reason);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            toast(R.string.something_went_wrong);
                            if(e instanceof HttpException){
                                HttpException exception = ((HttpException) e);
                                ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                                EventBus.getDefault().postSticky(event);
                            } else {
                                ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                                EventBus.getDefault().postSticky(event);
                            }
                        }
                    });
        } else {
            // Offline restore: the cached profile supplies the user and token. Premium expiry and
            // the grid setting come only from a matching MultiUser, so without one they stay at
            // whatever Controller already holds. It opens the lists screen, starts the offline
            // queue and posts a sticky notice that updates could not be checked. With no cached
            // profile it only shows a toast.
            UserProfile user = CacheHelper.deserializeUser(getContext());
            if(user != null){
                Controller.getInstance().setUser(user);
                MultiUser multi = MultiUserHelper.getUserByID(user.userId, LinguaCloudApp.context);
                if(multi != null) Controller.getInstance().setPremium(multi.getExpDate());
                Controller.getInstance().setSessionToken(user.token);
                if(multi != null) Controller.getInstance().setListsInGrid(multi.getMainLayout() == 0);
                switchFragment(Fragments.LISTS_AND_FOLDERS);
                OfflineQueueManager.getInstance().runtime();
                EventBus.getDefault().postSticky(new SimpleDialogEvent(getString(R.string.cannot_check_update)));
            } else {
                toast("no_network/no_user");
            }
        }
    }

    /**
     * Retries the profile request up to three more times after an error, so at most four attempts.
     * On success the order matters: Controller's user is set first because saveLastLogin and
     * addToUserHistory read it. The user is then cached with the token, and social accounts are
     * recorded with their type. isFromReg starts RuntimeUpdater and opens PARENT_CTRL with
     * FIRST_START true; otherwise login and progress events are posted and the lists screen opens.
     * Final failure posts a TimeOutEvent and an error dialog.
     */
    private void getUser(final String password, final int regType, final String social_id, final String social_type, final boolean isFromReg){
        showLoginProgress();
        OfflineQueueManager.getInstance().runtime();
        Api.getInstance().getUserProfile(Controller.getInstance().getSessionToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .retry(3)
                .subscribe(new Api.DataSubscriber<UserProfile>() {
                    @Override
                    public void onNext(UserProfile data) {
                        hideLoginProgress();
                        Controller.getInstance().setUser(data);
                        Preferences.saveLastLogin(Controller.getInstance().getUser().userId, getContext());
                        CacheHelper.serializeUser(getContext(), data, Controller.getInstance().getSessionToken());
                        if(social_type == null){
                            addToUserHistory(data.email, data.userId, regType, password, social_id, data.name);
                        } else {
                            addToUserHistory(data.email, data.userId, regType, social_type, password, social_id, data.name);
                        }

                        boolean show = LikeAppHelper.showLikeApp(getContext());
                        Controller.getInstance().setShowLikeApp(show);

                        EventBus.getDefault().postSticky(new CheckPremiumEvent());
                        Bundle args = new Bundle();
                        if(isFromReg){
                            RuntimeUpdater.getInstance().on();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FIRST_START", true);
                            switchFragment(Fragments.PARENT_CTRL, bundle);
                        } else {
                            EventBus.getDefault().postSticky(new OnLoginEvent(true));
                            EventBus.getDefault().postSticky(new ProgressEvent(true));
                            switchFragment(Fragments.LISTS_AND_FOLDERS, args);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoginProgress();
                        EventBus.getDefault().postSticky(new TimeOutEvent());
                        if(e instanceof HttpException){
                            HttpException exception = ((HttpException) e);
                            ErrorDialogEvent event = new ErrorDialogEvent(exception.message(), exception.code());
                            EventBus.getDefault().postSticky(event);
                        } else {
                            ErrorDialogEvent event = new ErrorDialogEvent(e.getMessage());
                            EventBus.getDefault().postSticky(event);
                        }
                    }
                });

    }

    /**
     * Writes the account as a hidden history entry, then reads it back by the current user id to
     * set grid mode: main layout 0 means grid. Controller's user must already be set, which
     * getUser does before calling this.
     */
    private void addToUserHistory(String email, int user_id, int authtype, String password, String social_id, String name){
        MultiUserHelper.updateMultiUser(MultiUser.Builder().setEmail(email)
                .setUserID(user_id)
                .setType(authtype)
                .setPassword(password)
                .setSocialID(social_id)
                .setName(name)
                .setHidden(true)
                .build(), getContext());
        Controller.getInstance().setListsInGrid(MultiUserHelper.getUserByID(Controller.getInstance().getUser().userId, getContext()).getMainLayout() == 0);
    }

    /**
     * Social variant of the overload above: it also stores social_type, and tryAutoLogin2 later
     * matches that value against the FB, VK and TW descriptions.
     */
    private void addToUserHistory(String email, int user_id, int authtype,String social_type, String password, String social_id, String name){
        MultiUserHelper.updateMultiUser(MultiUser.Builder().setEmail(email)
                .setUserID(user_id)
                .setType(authtype)
                .setPassword(password)
                .setSocialID(social_id)
                .setSocialType(social_type)
                .setName(name)
                .setHidden(true)
                .build(), getContext());
        Controller.getInstance().setListsInGrid(MultiUserHelper.getUserByID(Controller.getInstance().getUser().userId, getContext()).getMainLayout() == 0);
    }

    /**
     * Each SDK is checked independently. Facebook results are matched by the SDK's login request
     * code, VK decides for itself whether a result is its own and calls vkCallback, and results
     * with request code 140 go to the shared Twitter client.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // FB
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // VK
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // TW
        if (requestCode == 140){
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The back button just forwards to the activity's back handling.
     */
    private void setToolbar(){
        toolbar.setTitle(R.string.fragment_log_in_account);
        if(isBack) toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        else {
            toolbar.hideBackButton();
        }
    }

    /**
     * Must run before any other setup, since every later step uses these views.
     */
    private void setViews(View view) {
        tabLayout =(TabLayout) view.findViewById(R.id.tabLayout);
        viewPager =(ViewPager) view.findViewById(R.id.viewPager);
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        progressLogin = (ProgressBar) view.findViewById(R.id.progressLogin);
    }

    /**
     * Called from main-thread callbacks, so the bar can be changed directly.
     */
    private void showLoginProgress(){
        progressLogin.setVisibility(View.VISIBLE);
    }

    private void hideLoginProgress(){
        progressLogin.setVisibility(View.GONE);
    }

    private void setListeners() {
    }
}
