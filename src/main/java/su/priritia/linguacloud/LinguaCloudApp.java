/*
 * Application subclass that runs once at process start. It stores itself in a static context
 * field, then sets up the Realm database configuration, ACRA crash reporting, and the VK SDK with
 * a token tracker. After that it initialises Twitter and finally runs UniqHelper, in that order.
 */
package su.priritia.linguacloud;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.twitter.sdk.android.core.Twitter;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import su.priritia.linguacloud.database.Migration;
import su.priritia.linguacloud.helper.SocialManager;
import su.priritia.linguacloud.helper.UniqHelper;

@ReportsCrashes(
        formUri = "http://crashreports.example/projects/ACRA/",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)
public class LinguaCloudApp extends MultiDexApplication {
    private static final String TAG = "LinguaCloudApp";

    public static Context context;

    private VKAccessTokenTracker vktt;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before any init step, so code that reads the static context during setup
        // already finds it.
        context = this;
        initRealm();
        acra();
        initVK();
        Twitter.initialize(this);
        UniqHelper.checkUniq(this);
    }

    private void acra() {
        ACRA.init(this);
    }

    private void initVK() {
        vktt = new VKAccessTokenTracker() {
            @Override
            public void onVKAccessTokenChanged(@Nullable VKAccessToken oldToken, @Nullable VKAccessToken newToken) {
                // VK session lost: send the user back to login
                if (newToken == null) {
                    Intent intentToLogin2 = SocialManager.VK.getIntentToLogin2(getApplicationContext());
                    startActivity(intentToLogin2);
                }
            }
        };
        // Tracking starts before VKSdk.initialize, so token changes reported during initialisation
        // already reach the listener.
        vktt.startTracking();
        VKSdk.initialize(getApplicationContext());
    }

    private void initRealm() {
        Realm.init(this);
        // Schema version 3 with Migration: a Realm file stored with an older version is upgraded
        // by Migration when first opened.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("linguacloud.realm")
                .schemaVersion(3)
                .migration(new Migration())
                .build());
    }

}
