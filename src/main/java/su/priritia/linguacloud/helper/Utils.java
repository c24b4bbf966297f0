package su.priritia.linguacloud.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import kotlin.Pair;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.model.Champ;
import su.priritia.linguacloud.model.ChampStats;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.ListsFilters;
import su.priritia.linguacloud.model.PseudoMainLink;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.collect.Letter;
import su.priritia.linguacloud.network.Api;

/**
 * Shared static helpers. Time stamps are unix seconds, as the server and the sync code compare
 * them (OfflineQueueManager.splitKey, WordList.isUpdated).
 */
public class Utils {
    private static final String TAG = "Utils";
    /**
     * Write keys and new lists are stamped one second ahead, so they are later than the list key
     * (taken without delay) of a sync that started in the same second.
     */
    private static final int DELAY = 1;

    //region time

    public static int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The "key" of a write. */
    public static String getTimeStampString() {
        return String.valueOf(getTimeStamp() + DELAY);
    }

    /** The list key of a sync start. */
    public static String getTimeStampStringWODelay() {
        return String.valueOf(getTimeStamp());
    }

    /** "updated" of a list made here: ahead of now until the server's copy replaces it. */
    public static int getTimeStampForWordList() {
        return getTimeStamp() + DELAY;
    }

    /** creation_date of a dictionary entry. */
    public static String getTimeMyDictionary() {
        return String.valueOf(getTimeStamp());
    }

    public static String convertToCreateChamp(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String convertToTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static String convertToTimeExt(long millis) {
        return convertToTime((int) (millis / 1000));
    }

    /** A UTC day number (seconds / 86400) as "yyyy-MM-dd". */
    public static String convertToTimeMyAchievs(int day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(day * 86400000L));
    }

    /** Time left until the next championship try, one hour after lastGame (seconds). */
    public static String getTimeChampionatTry(int lastGame) {
        int left = Math.max(0, lastGame + 3600 - getTimeStamp());
        return convertToTime(left);
    }

    //endregion

    //region formatting

    public static DecimalFormat getDecimalFormatter() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,###", symbols);
    }

    public static DecimalFormat getDecimalFormatWithDot() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        return new DecimalFormat("#,##0.##", symbols);
    }

    public static String withRUB(Context context) {
        return context.getString(R.string.utils_rub);
    }

    /** The whole part of a store price: "1 790,00 ₽" gives "1 790". */
    public static String getFloatFromSku(String price) {
        return price.split("[.,]")[0];
    }

    public static String onlyDigits(String s) {
        return s.replaceAll("\\D", "");
    }

    public static String getGameName(int type) {
        for (Consts.GameType game : Consts.GameType.values()) {
            if (game.getType() == type) return game.getName();
        }
        return "";
    }

    public static String makeFullTranslate(List<Translate> translates) {
        StringBuilder sb = new StringBuilder();
        for (Translate translate : translates) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(translate.getTitle());
        }
        return sb.toString();
    }

    /** Gives each championship its number, "Чемпионат № pos", in the order of creation. */
    public static List<Champ> makeNames(List<Champ> champs) {
        Collections.sort(champs, new Champ.IdComparator());
        for (int i = 0; i < champs.size(); i++) {
            champs.get(i).pos = i + 1;
        }
        return champs;
    }

    //endregion

    //region lists and words

    /** The group list with this list id, or null. */
    public static Lists findList(List<Lists> lists, int listId) {
        for (Lists list : lists) {
            if (list.listId == listId) return list;
        }
        return null;
    }

    public static void fixNullWordslist(Iterable<? extends WordList> lists) {
        for (WordList list : lists) {
            if (list.getName() == null) list.setName("");
        }
    }

    public static boolean isArrayContains(List<Integer> list, int value) {
        return list.contains(value);
    }

    /** The words of a championship, as makeWordsForChamp wrote them. */
    public static List<String> getWordsFromWords(String words) {
        return new Gson().fromJson(words, new TypeToken<List<String>>() {}.getType());
    }

    public static String makeWordsForChamp(List<Word> words) {
        List<String> texts = new ArrayList<>();
        for (Word word : words) {
            texts.add(word.getWord());
        }
        return new Gson().toJson(texts);
    }

    /** Random lower-case letters to pad the letter keyboard. */
    public static List<Letter> generateLettersForKeyboard(int count) {
        Random random = new Random();
        List<Letter> letters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            letters.add(new Letter((char) ('a' + random.nextInt(26))));
        }
        return letters;
    }

    public static int[] getCheckedFilters() {
        List<Integer> ids = new ArrayList<>();
        for (CheckableItem<ListsFilters> filter : Controller.getInstance().getFilters()) {
            if (filter.isChecked()) ids.add(filter.getItem().id);
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** An adult library list is gated by the PIN only when parent control is on. */
    public static boolean checkAdult(LibWordlist list) {
        return list.isAdult == 1 && Controller.getInstance().getUser() != null
                && Controller.getInstance().getUser().isKid;
    }

    /** (is a premium list, is purchased) */
    public static Observable<Pair<Boolean, Boolean>> checkPremium(Context context, LibWordlist list) {
        return Controller.getInstance().getPremiumChecker().checkPremiumById(context, list.listId);
    }

    /** A local list is premium through the library list it was loaded from. */
    public static Observable<Pair<Boolean, Boolean>> checkPremium(Context context, WordList list) {
        return Controller.getInstance().getPremiumChecker().checkPremiumById(context, list.getLoaded_from_library());
    }

    /** Sends a championship game: right answers are words that scored, points their sum. */
    public static Observable<SyncResponse> calcAndSentChampGame(Map<Integer, Integer> scores, int timeSec, int champId) {
        List<ChampStats> stats = new ArrayList<>();
        stats.add(new ChampStats(scores, timeSec, champId));
        return calcAndSentChampGame(stats, champId);
    }

    public static Observable<SyncResponse> calcAndSentChampGame(List<ChampStats> stats, int champId) {
        int rights = 0;
        int points = 0;
        int time = 0;
        if (stats != null) {
            for (ChampStats stat : stats) {
                time += stat.timeSpent;
                for (int score : stat.map.values()) {
                    points += score;
                    if (score > 0) rights++;
                }
            }
        }
        return Api.Request.addChampResults(champId, rights, time, points, 1);
    }

    //endregion

    //region links and intents

    public static String makeITunesLink(String url) {
        return url + (url.contains("?") ? "&" : "?") + "app=itunes";
    }

    public static String makeITunesABLink(String url) {
        return url + (url.contains("?") ? "&" : "?") + "app=books";
    }

    /**
     * The link MainActivity opens as a deep link: the library list this list was loaded from, else
     * the one it was published as (uploaded_to_cloud, 0 while it is not).
     */
    public static String makeShareLinkToList(WordList list) {
        int id = list.getLoaded_from_library() != 0 ? list.getLoaded_from_library() : list.getUploaded_to_cloud();
        return Consts.Network.getBaseUrl() + "s/list/" + id;
    }

    public static Intent toMultitran(String word) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.multitran.com/m.exe?l1=1&l2=2&s=" + Uri.encode(word)));
    }

    public static Intent toAbbyy(String word) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.lingvolive.com/ru-ru/translate/en-ru/" + Uri.encode(word)));
    }

    public static Intent debugIntent(String title, String desc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        return intent;
    }

    /** A stored link as a main search result. */
    public static SearchResult transformLinkToSearch(Link link) {
        return makeSearchResult(link.getType(), link.getTitle(), link.getUrl(), link.getCover_url());
    }

    public static SearchResult transformLinkToSearch(PseudoMainLink link) {
        return makeSearchResult(link.getType(), link.getTitle(), link.getUrl(), link.getCover());
    }

    private static SearchResult makeSearchResult(String source, String title, String url, String image) {
        SearchResult result = new SearchResult();
        result.source = source;
        result.title = title;
        result.url = url;
        result.image = image;
        result.main = true;
        return result;
    }

    //endregion

    //region network

    /** A JSON text body for the @Body endpoints. */
    public static RequestBody makeRequestBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /** The batch id: the same body always gets the same UUID. */
    public static String makeUUID(String body) {
        return UUID.nameUUIDFromBytes(body.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkEmailAdress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //endregion

    //region views

    public static void loadImage(Context context, String url, ImageView view, @DrawableRes int placeholder) {
        picasso(context, url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        picasso(context, url).into(view);
    }

    public static void loadImageWithNoCache(Context context, String url, ImageView view, @DrawableRes int placeholder) {
        picasso(context, url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(placeholder).error(placeholder)
                .into(view);
    }

    /** An empty url shows the placeholder, as a null one does. */
    private static RequestCreator picasso(Context context, String url) {
        String path = url == null || url.trim().isEmpty() ? null : url;
        return Picasso.with(context).load(path);
    }

    /** A pie slice from startAngle, in the given colour. */
    public static Drawable createArc(Context context, float startAngle, float sweepAngle, @ColorRes int color) {
        ShapeDrawable arc = new ShapeDrawable(new ArcShape(startAngle, sweepAngle));
        arc.getPaint().setColor(ContextCompat.getColor(context, color));
        return arc;
    }

    public static RotateAnimation getRotateAnimation(long duration, float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    /** The colour that hides a letter on the game card. */
    @ColorRes
    public static int getBackgroundColor() {
        return R.color.white;
    }

    public static void setNonEditableField(EditText editText) {
        editText.setKeyListener(null);
    }

    //endregion

    //region debug log

    public static void printBundle(Bundle bundle) {
        if (bundle == null) return;
        for (String key : bundle.keySet()) {
            Log.v(TAG, key + " = " + bundle.get(key));
        }
    }

    public static void printItem(Object item) {
        printItem(item, "");
    }

    public static void printItem(Object item, String tag) {
        Log.v(TAG, tag + " " + item);
    }

    public static void printItems(Object items, String tag) {
        Log.v(TAG, tag + " " + items);
    }

    //endregion
}
