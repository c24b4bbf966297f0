/*
 * Realm-persisted query tied to a list id, holding a type and a query string, that also serves as
 * a MediaLinkItem. Its display name lives in a field Realm ignores, so it is never saved. Each
 * loaded object needs setUiName before getName returns anything but null.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import su.priritia.linguacloud.model.medialinks.MediaLinkItem;

public class Query extends RealmObject implements MediaLinkItem{
	@PrimaryKey
	@Expose
	private int id;
	@Index
	@Expose
	private int list_id;
	@Expose
	private String type;
	@Expose
	private String query;
	@Ignore
	private String uiName;

	public Query() {
	}

	public void print() {
		String result = "";
		result += "id " + id + " ";
		result += "list_id " + list_id + " ";
		result += "type " + type + " ";
		result += "query " + query;
		Log.i("Query", "print: " + result);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getList_id() {
		return list_id;
	}

	public void setList_id(int list_id) {
		this.list_id = list_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public String getName() {
		return uiName;
	}

	/**
	 * Returns the same fixed item type for every Query, whatever its stored type field holds.
	 */
	@Override
	public int getItemType() {
		return 10103;
	}
	public void setUiName(String name){
		uiName = name;
	}
}
