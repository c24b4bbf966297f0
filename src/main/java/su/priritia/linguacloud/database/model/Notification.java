/*
 * Realm-persisted notification for one user. The converting constructor flattens a network
 * Notification in two steps. It copies the plain fields, then parses the data string with Gson
 * into a NotificationData. That object supplies the group, new flag, list and champ ids, which
 * become indexed columns. The constructor never fills the read flag, so a newly built object
 * starts at false and changes only through setRead.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import su.priritia.linguacloud.model.NotificationData;

/**
 * Класс для хранения уведомлений
 */

public class Notification extends RealmObject {

	@PrimaryKey
	@Expose
	private int notificationId;
	@Expose
	private int userId;
	@Expose
	private String title;
	@Expose
	private String body;
	@Expose
	private int created;
	/**
	 * Indexed, like is_new, list_id and champ_id below, so queries that filter on these ids can
	 * use the index.
	 */
	@Index
	@Expose
	private int group_id;
	@Index
	@Expose
	private int is_new;
	@Index
	@Expose
	private int list_id;
	@Index
	@Expose
	private int champ_id;
	@Expose
	private boolean read;

	/**
	 * Logs the indexed ids and the read flag under tag PRINT, leaving out title, body and user id.
	 */
	public void print() {
		String result = "";
		result += "grid: " + group_id + " | ";
		result += "notId " + notificationId + " | ";
		result += "isnew " + is_new + " | ";
		result += "lid " + list_id + " | ";
		result += "cid " + champ_id + " | ";
		result += "r " + read;
		Log.i("PRINT", "not: " + result);
	}

	public Notification() {
	}

	/**
	 * Requires notification.data to be a JSON string that Gson can map to NotificationData. The
	 * parsed object is used only to fill four fields and is not kept.
	 */
	public Notification(su.priritia.linguacloud.model.Notification notification) {
		this.notificationId = notification.notificationId;
		this.userId = notification.userId;
		this.title = notification.title;
		this.body = notification.body;
		this.created = notification.created;

		// A new Gson instance is made on each call, and the TypeToken from NotificationData tells
		// Gson which type to build.
		NotificationData notificationData = new Gson().fromJson(notification.data, NotificationData.getTypeToken());

		this.group_id = notificationData.groupId;
		this.is_new = notificationData.isNew;
		this.list_id = notificationData.listId;
		this.champ_id = notificationData.champId;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getList_id() {
		return list_id;
	}

	public void setList_id(int list_id) {
		this.list_id = list_id;
	}

	public int getChamp_id() {
		return champ_id;
	}

	public void setChamp_id(int champ_id) {
		this.champ_id = champ_id;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}
}
