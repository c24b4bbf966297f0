/*
 * Realm record keeping a saved request's params and method strings, together with the user uid and
 * type it belongs to. It has only an empty constructor and plain accessors.
 */
package su.priritia.linguacloud.database.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class PrivateSavedRequest extends RealmObject {
	@PrimaryKey
	@Expose
	private int id;
	@Expose
	private String params;
	/**
	 * Indexed, like type below, so lookups of saved requests by user uid or type can use the
	 * index.
	 */
	@Expose
	@Index
	private String user_uid;
	@Expose
	@Index
	private String type;
	@Expose
	private String method;

	public PrivateSavedRequest() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
