/*
 * Called by Firebase when the instance ID token changes. Reads the current token and passes it to
 * Api.Request.addFcmToken.
 */
package su.priritia.linguacloud.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import su.priritia.linguacloud.network.Api;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The warning records only that a token arrived, not its value.
        Log.w(TAG, "Refreshed token received");

        Api.Request.addFcmToken(refreshedToken);
    }
}
