// Stands in for the Twitter Kit SDK (not served here): the result callback the app passes.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
