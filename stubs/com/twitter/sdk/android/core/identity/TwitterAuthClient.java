// Stands in for the Twitter Kit SDK (not served here): there is no Twitter sign-in service, so
// every request reports failure through the callback passed.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final String NO_TWITTER = "no Twitter here";

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException(NO_TWITTER));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.failure(new TwitterException(NO_TWITTER));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
