/*
 * Turns incoming FCM messages into status-bar notifications that open MainActivity.
 * onMessageReceived logs the data map, then picks a path by whether the message carries a
 * notification payload: without one, sendNotification builds the notification here; with one,
 * testPush2 hands off to ShowNotify. Both paths turn the string data map into NotificationData and
 * attach it to the launch intent as the "data" extra.
 */
package su.priritia.linguacloud.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.NotificationData;

public class NotificationService extends FirebaseMessagingService {

    public static final int TEST_PUSH_ID = 1556;
    /**
     * Extra keys from which the ShowNotify(Context, Intent) constructor reads its title and body.
     */
    public static final String NOTIFY_TITLE = "NOTIFY_TITLE";
    public static final String NOTIFY_BODY = "NOTIFY_BODY";
    private static final String TAG = NotificationService.class.getSimpleName();
    /**
     * Fixed id, so each notification from sendNotification replaces the previous one from this
     * path. It differs from the id ShowNotify uses, so the two paths do not replace each other.
     */
    private static final int NOTIFICATION_ID = 12369;

    public static final String FIREBASE_CHANNEL = "FIREBASE_CHANNEL";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived: PUSH >>> ");
        Map<String,String> data = remoteMessage.getData();
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            System.out.println(entry.getKey() + "/" + entry.getValue());
        }
        if(remoteMessage.getNotification()==null) {
            sendNotification(remoteMessage);
        } else {
            testPush2(remoteMessage);
        }
    }

    private void testPush2(@NonNull RemoteMessage remoteMessage) {
        // Constructing ShowNotify is what posts the notification, titled with the app name and
        // showing the payload body.
        ShowNotify showNotify = new ShowNotify(getApplicationContext(), getString(R.string.app_name), remoteMessage.getNotification().getBody(), remoteMessage.getData());
    }

    private void sendNotification(@NonNull RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MainActivity.class);

        // Gson round trip: the Map<String,String> is written to JSON and read back as
        // NotificationData, so map keys become its fields through Gson's mapping.
        String jsonString = new Gson().toJson(remoteMessage.getData());
        NotificationData data = new Gson().fromJson(jsonString, NotificationData.getTypeToken());
        Utils.printItem(data, "closed");
        // Data-only messages carry no notification payload
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // From onMessageReceived this path runs only when getNotification() is null, so body is
        // null here. The notification then shows just the app-name title.
        String body = notification != null ? notification.getBody() : null;
        intent.putExtra("data", data);
        intent.putExtra("alertTitle", body);
        putExtra(intent, remoteMessage.getData());

        // With request code 0 and FLAG_UPDATE_CURRENT, a later call swaps in the new extras on the
        // existing pending intent. FLAG_ONE_SHOT lets that intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
    }

    private void putExtra(Intent intent, Map<String, String> data) {
    }
}
