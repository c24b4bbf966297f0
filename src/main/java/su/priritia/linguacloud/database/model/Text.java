/*
 * Realm object holding one text string per list id, since the list id is the primary key. Neither
 * field is marked @Expose.
 */
package su.priritia.linguacloud.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Класс для хранения текста
 */
public class Text extends RealmObject {

	@PrimaryKey
	private int list_id;
	private String text;

	public Text() {
	}

	public int getListId() {
		return list_id;
	}

	public void setListId(int listId) {
		list_id = listId;
	}

	public String getText() {
		return text;
	}

	public void setText(String t) {
		text = t;
	}

}
