// Stands in for the Twitter Kit SDK (not served here): the failure every call reports.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
