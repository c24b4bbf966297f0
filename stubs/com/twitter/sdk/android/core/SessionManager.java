// Stands in for the Twitter Kit SDK (not served here): no sign-in ever succeeds, so no session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    public T getActiveSession() {
        return null;
    }

    public void clearActiveSession() {
    }
}
