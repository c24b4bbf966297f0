/*
 * Realm record for a stored request, keeping its URL, method, params string and type, plus two
 * booleans marking dictionary or words requests. IDComparator orders these records by id, so a
 * list of them can be processed in id order.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Comparator;

/**
 * Класс для хранения ошибочных запросов
 */
public class OfflineRequest extends RealmObject {
	/**
	 * Static, so Realm does not store it, and print uses it only as the log tag.
	 */
	private static final String TAG = "OfflineRequest";
	@PrimaryKey
	@Expose
	private int id;
	@Expose
	private String params;
	@Expose
	private String method;
	@Expose
	private String type;
	@Expose
	private String url;
	@Expose
	private boolean isDict;
	@Expose
	private boolean isWords;

	public OfflineRequest() {
	}

	public boolean isDict() {
		return isDict;
	}

	public void setDict(boolean dict) {
		isDict = dict;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isWords() {
		return isWords;
	}

	public void setWords(boolean words) {
		isWords = words;
	}

	/**
	 * Logs every stored field except the two booleans.
	 */
	public void print() {
		String result = "";
		result += "id: " + id + " | ";
		result += "method: " + method + " | ";
		result += "params: " + params + " | ";
		result += "type: " + type + " | ";
		result += "url: " + url;
		Log.i(TAG, "of: " + result);
	}

	/**
	 * Sorts ascending by id. For ids 3 and 7, compare returns 3 - 7 = -4, so the request with id 3
	 * comes first.
	 */
	public static class IDComparator implements Comparator<OfflineRequest> {
		@Override
		public int compare(OfflineRequest o1, OfflineRequest o2) {
			return o1.id - o2.id;
		}
	}
}
