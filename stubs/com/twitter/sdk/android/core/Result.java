// Stands in for the Twitter Kit SDK (not served here): a successful call's data.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    Result(T data) {
        this.data = data;
    }
}
