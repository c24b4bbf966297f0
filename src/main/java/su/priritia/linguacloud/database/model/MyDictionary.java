/*
 * Realm-persisted dictionary entry holding a word, its translation, a score, a known flag, a
 * creation date string and an owning user id. It can be built from a SyncDict by copying each
 * field one to one. Every field is marked @Expose, so a Gson instance that skips fields without
 * that annotation still reads and writes them.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import su.priritia.linguacloud.model.SyncDict;

/**
 * Класс для хранения слов словаря
 */
public class MyDictionary extends RealmObject {
	/**
	 * Realm primary key, so each stored entry needs a distinct id.
	 */
	@PrimaryKey
	@Expose
	private int id;
	@Index
	@Expose
	private String word;
	@Index
	@Expose
	private String translate;
	@Expose
	private int score;
	@Expose
	private int known;
	@Index
	@Expose
	private String creation_date;
	@Index
	@Expose
	private int user_id;

	public MyDictionary() {
	}

	/**
	 * Maps the camelCase SyncDict fields onto this class's snake_case columns, one to one.
	 */
	public MyDictionary(SyncDict syncDict) {
		this.id = syncDict.id;
		this.word = syncDict.word;
		this.translate = syncDict.translate;
		this.score = syncDict.score;
		this.known = syncDict.known;
		this.creation_date = syncDict.creationDate;
		this.user_id = syncDict.userId;
	}

	/**
	 * Logs only id, word, score and known at info level under tag WORD, leaving out translate,
	 * creation date and user id.
	 */
	public void print() {
		String result = "";
		result += "id " + id + " | ";
		result += "word " + word + " | ";
		result += "score " + score + " | ";
		result += "known " + known;
		Log.i("WORD", "print: " + result);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getTranslate() {
		return translate;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getKnown() {
		return known;
	}

	public void setKnown(int known) {
		this.known = known;
	}

	public String getCreation_date() {
		return creation_date;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}
}
