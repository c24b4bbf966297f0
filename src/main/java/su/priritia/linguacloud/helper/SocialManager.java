/*
 * Groups social-network helpers for Facebook, Twitter and VK behind static methods, plus one entry
 * point that fetches a share message from the backend and sends it to the chosen network.
 * simpleSharing subscribes to Api.Request.getShareLink, then in onNext picks a network by number.
 * VK and Twitter share at once when a session exists, or start their login flow first. Facebook
 * always opens its share dialog. Request errors become sticky ErrorDialogEvent posts on the
 * default EventBus. Login state is read from each SDK's own singletons, so these helpers keep no
 * state of their own.
 */
package su.priritia.linguacloud.helper;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.model.UserShareLink;
import su.priritia.linguacloud.model.VKUserInfoResponse;
import su.priritia.linguacloud.network.Api;

public class SocialManager {
    private static final String TAG = "SocialManager";

    /**
     * Clears sessions on all three networks; the Twitter and VK helpers check first that a session
     * manager or token exists before clearing.
     */
    public static void totalLogout() {
        FB.logout();
        TW.logout();
        VK.logout();
    }

    /**
     * which selects the network: 1 for VK, 2 for Facebook, 3 for Twitter, and any other value does
     * nothing after the request succeeds. text is used only as the VK post body, since Twitter
     * gets the server message instead. fm, activity, cm and frg are needed only by the branches
     * that use them.
     */
    public static void simpleSharing(final int which, String text, final FragmentManager fm, final Activity activity, final CallbackManager cm, final Fragment frg) {
        Api.Request.getShareLink().subscribe(new Api.DataSubscriber<UserShareLink>() {
            @Override
            public void onNext(UserShareLink userShareLink) {
                switch (which) {
                    case 1:
                        // VK branch: with a current access token the share dialog opens with text
                        // as body and the server message as the attached link under an empty
                        // title. Otherwise the login screen starts and nothing is shared on this
                        // call.
                        if (VK.isAuth()) {
                            VK.shareWithLink(text, "", userShareLink.message, new VKShareDialog.VKShareDialogListener() {
                                @Override
                                public void onVkShareComplete(int postId) {

                                }

                                @Override
                                public void onVkShareCancel() {
                                    // User canceled the dialog
                                }

                                @Override
                                public void onVkShareError(VKError error) {
                                    // An error occurred
                                    Log.v(TAG, "onVkShareError: " + error.errorMessage);
                                }
                            }).show(fm, TAG);
                        } else {
                            // Logged out
                            Intent intent = VK.getIntentToLogin(activity);
                            // The login result returns to the activity's onActivityResult under
                            // VK's authorization request code; sharing is not retried from here,
                            // so the user must share again after logging in.
                            activity.startActivityForResult(intent, VKServiceActivity.VKServiceType.Authorization.getOuterCode());
                        }
                        break;
                    case 2://FB
                        // Facebook branch shares a fixed site URL rather than the server message
                        // and does not check login state first.
                        FB.share(frg, cm, "https://www.lingua-cloud.com/", new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError(FacebookException e) {
                                Log.v(TAG, "onError: " + e.getMessage());
                            }
                        });
                        break;
                    case 3://TW
                        // Twitter branch: with an active session the composer opens directly.
                        // Otherwise a new TwitterAuthClient authorizes first and the tweet is
                        // composed from the success callback, so sharing continues after login,
                        // unlike the VK branch.
                        if (TW.isLogginIn()) {
                            TW.simpleTweet(activity, userShareLink.message);
                        } else {
                            TwitterAuthClient client = new TwitterAuthClient();
                            TW.simpleAuth(activity, client, new Callback<TwitterSession>() {
                                @Override
                                public void success(Result<TwitterSession> result) {
                                    TW.simpleTweet(activity, userShareLink.message);
                                }

                                @Override
                                public void failure(TwitterException e) {
                                    Log.v(TAG, "failure: " + e.getMessage());
                                }
                            });
                        }
                        break;
                }

            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs first so the base subscriber's own handling still happens.
                // HTTP failures then carry their status code into the event, while other errors
                // carry only their message. The event is posted sticky so a subscriber that
                // registers later still receives it.
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });

    }


    /**
     * Facebook helpers; login state lives in LoginManager's singleton.
     */
    public static class FB {

        public static void inviteFriends() {

        }

        public static void logout() {
            LoginManager.getInstance().logOut();
        }

        private static ShareLinkContent getShareContent(String link) {
            return new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();
        }

        /**
         * Builds a ShareDialog on the support fragment, shows the link content, then registers
         * callback with manager. Results arrive only if the host forwards onActivityResult to that
         * CallbackManager.
         */
        public static void share(Fragment frg, CallbackManager manager, String link, FacebookCallback<Sharer.Result> callback) {
            ShareDialog shareDialog = new ShareDialog(frg);
            shareDialog.show(getShareContent(link));
            shareDialog.registerCallback(manager, callback);
        }


    }

    public static class TW {
        public static void logout() {
            // Checks the session manager before clearing, so logout does nothing when TwitterCore
            // has none.
            if (TwitterCore.<TwitterSession>getInstance().getSessionManager() != null)
                TwitterCore.<TwitterSession>getInstance().getSessionManager().clearActiveSession();
        }

        /**
         * Requests the email for the current active session as is, so call this only after login.
         */
        public static void getUserEmail(TwitterAuthClient client, Callback<String> callback) {
            client.requestEmail(TwitterCore.getInstance().getSessionManager().getActiveSession(), callback);
        }

        public static boolean isLogginIn() {
            return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
        }

        /**
         * Opens the SDK composer bound to the active session with text prefilled. The outcome is
         * reported later by broadcast actions such as those MyResultReceiver handles.
         */
        public static void simpleTweet(Activity context, String text) {
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            Intent intent = new ComposerActivity.Builder(context)
                    .session(session)
                    .text(text)
                    .createIntent();
            context.startActivity(intent);
        }


        public static void simpleAuth(Activity activity, TwitterAuthClient authClient, Callback<TwitterSession> callback) {
            authClient.authorize(activity, callback);
        }

        /**
         * Reacts to the tweet composer's broadcast actions. Only a successful upload does more
         * than log: it asks the backend to grant the Twitter social bonus.
         */
        public static class MyResultReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                    Log.v(TAG, "onReceive: cancel");

                } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                    Log.v(TAG, "onReceive: done");
                    Api.Request.setBonuses(Consts.SocialBonuses.TW).subscribe();

                } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                    Log.v(TAG, "onReceive: failure");

                }
            }
        }

    }

    public static class VK {

        /**
         * Builds an intent to VKServiceActivity by hand. Under keys arg1, arg2 and arg4 it passes
         * the authorization service type, the scopes offline and email, and
         * VKSdk.isCustomInitialize().
         */
        public static Intent getIntentToLogin(Activity activity) {
            Intent intent = new Intent(activity, VKServiceActivity.class);
            intent.putExtra("arg1",
                    "Authorization"); //VKServiceActivity.VKServiceType.Authorization
            List<String> args = new ArrayList();
            args.add("offline");
            args.add("email");
            intent.putStringArrayListExtra("arg2", (ArrayList) args);
            intent.putExtra("arg4",
                    VKSdk.isCustomInitialize());
            return intent;
        }

        /**
         * Same intent as getIntentToLogin, but it can be built from any Context instead of an
         * Activity.
         */
        public static Intent getIntentToLogin2(Context context) {
            Intent intent2 = new Intent(context, VKServiceActivity.class);
            intent2.putExtra("arg1",
                    "Authorization"); //VKServiceActivity.VKServiceType.Authorization
            List<String> args2 = new ArrayList();
            args2.add("offline");
            args2.add("email");
            intent2.putStringArrayListExtra("arg2",
                    (ArrayList) args2);
            intent2.putExtra("arg4",
                    VKSdk.isCustomInitialize());
            return intent2;
        }

        /**
         * Logged in here means VK has a current access token; no expiry check is made.
         */
        public static boolean isAuth() {
            return VKAccessToken.currentToken() != null;
        }

        public static void logout() {
            if (isAuth()) {
                VKSdk.logout();
            }
        }

        /**
         * Returns the builder without showing it, so callers call show with a FragmentManager.
         * link and listener may be null, as annotated.
         */
        public static VKShareDialogBuilder shareWithLink(String message, String linkTitle, @Nullable String link, @Nullable VKShareDialog.VKShareDialogListener listener) {
            VKShareDialogBuilder builder = new VKShareDialogBuilder();
            builder.setText(message);
            builder.setAttachmentLink(linkTitle, link);
            builder.setShareDialogListener(listener);
            return builder;
        }

        /**
         * Same as shareWithLink but with no attachment.
         */
        public static VKShareDialogBuilder share(String message, @Nullable VKShareDialog.VKShareDialogListener listener) {
            VKShareDialogBuilder builder = new VKShareDialogBuilder();
            builder.setText(message);
            builder.setShareDialogListener(listener);
            return builder;
        }

        private static final String SECRET_KEY = "VK_SECRET_KEY_PLACEHOLDER";
        /**
         * ACCESS_TOKEN and API_SDK_VER go with every getUserInfoByAPI request, and the API version
         * is sent as a float.
         */
        private static final String ACCESS_TOKEN = "VK_SERVICE_TOKEN_PLACEHOLDER";
        private static final float API_SDK_VER = 5.92f;

        /**
         * @param userId  - пользователь по которому получаем инфу
         */
        public static Observable<VKUserInfoResponse> getUserInfoByAPI(String userId) {
            // Asks for the has_photo and photo_200 fields. The work is subscribed on the io
            // scheduler and results arrive on the Android main thread, so subscribers can update
            // views directly. Nothing runs until someone subscribes.
            return Api.getInstance().getUserInfoVK(userId, ACCESS_TOKEN, API_SDK_VER, "has_photo,", "photo_200,")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }
    }
}
