/*
 * Posts a status-bar notification from a title, a body and a tap intent. Each of the three
 * constructors only prepares those values and calls showNotify, so creating an instance is what
 * shows the notification. All three use id 1556 and request code 1556, so each new notification
 * replaces the previous one and reuses the same pending-intent slot.
 */
package su.priritia.linguacloud.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import java.util.Map;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.model.NotificationData;

public class ShowNotify {

    private static final String TAG = "ShowNotify";

    public ShowNotify(Context context, String title, String body) {
        showNotify(context, 1556, title, body, new Intent(), 1556);
    }

    public ShowNotify(Context context, String title, String body, @NonNull Map<String,String> messageData) {

        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP delivers the intent to a MainActivity already on top of the stack instead of
        // starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Converts the string map to NotificationData by writing it to JSON and reading it back.
        NotificationData data = new Gson().fromJson(new Gson().toJson(messageData), NotificationData.getTypeToken());

        intent.putExtra("data", data);
        intent.putExtra("alertTitle", body);
        showNotify(context, 1556, title, body, intent, 1556);
    }

    public ShowNotify(Context context, Intent intentMain) {
        // Reads the title and body from the NOTIFY_TITLE and NOTIFY_BODY extras, then reuses the
        // same intent as the tap target.
        showNotify(context, 1556, intentMain.getStringExtra(NotificationService.NOTIFY_TITLE), intentMain.getStringExtra(NotificationService.NOTIFY_BODY), intentMain, 1556);
    }

    private void showNotify(Context context, int notifyId, String title, String body, Intent intentMain, int requestCode) {

        // Auto-cancel removes the notification once tapped; the sound is the system default
        // notification sound.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true);

        mBuilder.setContentIntent(getPendingActivity(context, intentMain, requestCode));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyId, mBuilder.build());

    }

    private PendingIntent getPendingActivity(Context context, Intent intentMain, int requestCode) {

        // FLAG_UPDATE_CURRENT puts the new intent's extras into any existing pending intent with
        // this request code. FLAG_ONE_SHOT lets it be used once.
        return PendingIntent.getActivity(context, requestCode, intentMain, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
