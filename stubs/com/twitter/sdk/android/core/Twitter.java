// Stands in for the Twitter Kit SDK (not served here): there is no Twitter sign-in service, so
// nothing needs setting up.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
