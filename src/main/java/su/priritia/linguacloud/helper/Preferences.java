/*
 * Persists app settings in one private SharedPreferences file, accessed through static typed
 * getters and setters that each reopen the file by name from the given Context. Setters write with
 * apply(), so later reads see the change at once while the disk write happens in the background.
 * Named wrappers fix the key and default for single values. Lists are stored as Gson JSON strings,
 * and their getters hand back the raw JSON for the caller to parse.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

import su.priritia.linguacloud.model.Lives;
import su.priritia.linguacloud.model.TextPosition;

public class Preferences {

	/**
	 * Key names inside the shared file. Hint-dialog flags use caller-supplied keys in the same
	 * file, so those keys must not collide with these.
	 */
	private final static String PREF_LANG = "PREF_LANG";
	private final static String PREF_LIVES = "PREF_LIVES";
	private final static String PREF_TEXT_POSITION = "PREF_TEXT_POSITION";
	private final static String PREF_FIRST_START = "PREF_FIRST_START";
	private final static String UNIQ_NUMBER = "UNIQ_NUMBER";
	private final static String PREF_LAST_LOGIN = "PREF_LAST_LOGIN";



	private static final String APP_PREFERENCES = "lingua_cloud_preferences";

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int def) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPrefs.getInt(key, def);
	}

	/**
	 * apply() is asynchronous: the in-memory value updates immediately, but a failed disk write is
	 * not reported back to the caller.
	 */
	public static void putInt(Context context, String key, int value) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}


	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * A missing key yields null here, so callers of this one-argument form must handle null.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String def) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPrefs.getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void saveUserLang(Context context, int value){
		putInt(context, PREF_LANG, value);
	}

	public static int getUserLang(Context context){
		return getInt(context, PREF_LANG,0);
	}

	public static void saveLastLogin(int time, Context context){
		putInt(context, PREF_LAST_LOGIN, time);
	}

	public static int getLastLogin(Context context){
		return getInt(context, PREF_LAST_LOGIN,0);
	}

	/**
	 * Records a shown hint as a true flag under the caller's key; none of these named wrappers
	 * sets it back to false.
	 */
	public static void saveHintDialog(String key, Context context){
		putBoolean(context, key, true);
	}

	public static boolean getHintDialog(String key, Context context){
		return getBoolean(context, key, false);
	}

	/**
	 * Inverted read: returns true until saveFirstLogin stores true under PREF_FIRST_START, then
	 * false on every later call.
	 */
	public static boolean isFirstStart(Context context){
		return !getBoolean(context, PREF_FIRST_START);
	}

	public static void saveFirstLogin(Context context){
		 putBoolean(context, PREF_FIRST_START, true);
	}

	/**
	 * Serializes with the type token from Lives so Gson keeps the element type of the generic
	 * list.
	 */
	public static void saveLives(Context context, List<Lives> livesList){
		Gson gson = new Gson();
		putString(context, PREF_LIVES, gson.toJson(livesList, Lives.getTypeToken()));
	}

	/**
	 * Returns the stored JSON text, not parsed objects; with nothing saved it returns "[]", which
	 * parses to an empty list.
	 */
	public static String getLives(Context context){
		return getString(context, PREF_LIVES, "[]");
	}

	public static void saveTextPosition(Context context, List<TextPosition> textPositions){
		Gson gson = new Gson();
		// TextPosition exposes its type token through a Kotlin companion object, hence the
		// Companion access from Java.
		putString(context, PREF_TEXT_POSITION, gson.toJson(textPositions, TextPosition.Companion.getTypeToken()));
	}

	public static String getTextPosition(Context context){
		return getString(context, PREF_TEXT_POSITION, "[]");
	}

	public static void saveTry(Context context, List<ChampionshipTry> tryList){
		Gson gson = new Gson();
		putString(context, PREF_LIVES, gson.toJson(tryList, ChampionshipTry.getTypeToken()));
	}

	public static String getTry(Context context){
		return getString(context, PREF_LIVES, "[]");
	}
	public static void saveUniqNumber(Context context, int value){
		putInt(context, UNIQ_NUMBER, value);
	}

	public static int getUniqNumber(Context context){
		return getInt(context ,UNIQ_NUMBER, 0);
	}

}
