/*
 * Decides when to prompt the user to rate the app and opens its store page. It keeps a saved
 * "liked" flag and an entrance counter in Preferences, plus a separate flag in Controller. Each
 * showLikeApp call that gets past the two flags advances the counter, so it should run once per
 * entrance.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import su.priritia.linguacloud.Controller;

public class LikeAppHelper {

    /**
     * The %s is filled with the application's package name.
     */
    private static String PLAY_MARKET_LINK = "https://play.google.com/store/apps/details?id=%s";

    private static final int LIKE_APP_REPEAT = 21;


    public static void like(Context context) {
        saveLike(context);
        makeIntent(context);
    }

    /**
     * Sets only the Controller flag; PREF_LIKE is left unset, unlike in like().
     */
    public static void dontLike() {
        Controller.getInstance().setLiked(true);
    }

    public static boolean showLikeApp(Context context) {
        if (getLiked(context)) return false;
        if (Controller.getInstance().isLiked()) return false;
        // Returns the count from before the increment. A stored 0 shows the prompt, then 21, 42
        // and so on; a stored 20 gives 20 % 21 = 20, so no prompt. Once either flag is set, the
        // counter stops advancing.
        int entranceCount = getEntranceCountAndIncrement(context);
        return entranceCount % LIKE_APP_REPEAT == 0;
    }

    private static void makeIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                String.format(PLAY_MARKET_LINK, context.getApplicationContext().getPackageName())));
        // Lets the user pick the app that opens the link; the chooser has no title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    private static void saveLike(Context context) {
        Preferences.putBoolean(context, "PREF_LIKE", true);
    }

    private static boolean getLiked(Context context) {
        return Preferences.getBoolean(context, "PREF_LIKE");
    }

    private static int getEntranceCountAndIncrement(Context context) {
        final int c = Preferences.getInt(context, "PREF_ENTRANCE_COUNT", 0);
        saveEntranceCount(context, c + 1);
        return c;
    }

    private static void saveEntranceCount(Context context, int entranceCount) {
        Preferences.putInt(context, "PREF_ENTRANCE_COUNT", entranceCount);
    }
}
