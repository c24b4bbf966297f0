/*
 * Persists a named folder record in Realm and lets it appear in the app's mixed lists of folders
 * and word lists through the ListsAndFoldersItem and ListItem interfaces. Every constructor first
 * injects the Realm object context when the instance is a Realm proxy, then writes fields through
 * the realmSet$ accessors. The public getters and setters go through the same realmGet$/realmSet$
 * pair, so reads and writes share one path. The selection flag is kept outside Realm, so it lives
 * only as long as this Java instance.
 */
package su.priritia.linguacloud.database.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.su_priritia_linguacloud_database_model_FolderRealmProxyInterface;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.LibFolder;
import su.priritia.linguacloud.model.ListItem;
import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class Folder extends RealmObject implements ListsAndFoldersItem, ListItem,
		su_priritia_linguacloud_database_model_FolderRealmProxyInterface {

	@Expose
	@PrimaryKey
	private int id;

	@Expose
	@Index
	private int folder_id;

	@Expose
	private int number;

	@Expose
	private String name;

	@Ignore
	private boolean uiChecked = false;

	public Folder() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		uiChecked = false;
	}

	public Folder(int id, String name) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		uiChecked = false;
		realmSet$id(id);
		realmSet$name(name);
	}

	/**
	 * Copies only the folder id and the name from the library folder; id stays at its int default
	 * of 0 until setId is called.
	 */
	public Folder(LibFolder folder) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		uiChecked = false;
		realmSet$folder_id(folder.folderId);
		realmSet$name(folder.name);
	}

	// Root folder placeholder when orDummy is set
	public Folder(boolean orDummy) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		uiChecked = false;
		realmSet$id(0);
		// With false only id is set to 0, which leaves folder_id at 0 and name null; true gives
		// folder_id -1 and the fixed display name.
		if (orDummy) {
			realmSet$folder_id(-1);
			realmSet$name("Корневая папка");
		}
	}

	@Override
	public int getItemType() {
		return Consts.ItemType.FOLDER.getT();
	}

	public int getId() {
		return realmGet$id();
	}

	public void setId(int id) {
		realmSet$id(id);
	}

	public int getFolder_id() {
		return realmGet$folder_id();
	}

	public void setFolder_id(int folder_id) {
		realmSet$folder_id(folder_id);
	}

	public int getNumber() {
		return realmGet$number();
	}

	public void setNumber(int number) {
		realmSet$number(number);
	}

	@Override
	public String getName() {
		return realmGet$name();
	}

	public void setName(String name) {
		realmSet$name(name);
	}

	@Override
	public boolean isChecked() {
		return uiChecked;
	}

	public void setUiChecked(boolean uiChecked) {
		this.uiChecked = uiChecked;
	}

	@NotNull
	@Override
	public Consts.ItemType getItemViewType() {
		return Consts.ItemType.FOLDER;
	}

	@Override
	public int realmGet$folder_id() {
		return folder_id;
	}

	@Override
	public int realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public int realmGet$number() {
		return number;
	}

	@Override
	public void realmSet$folder_id(int folder_id) {
		this.folder_id = folder_id;
	}

	@Override
	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public void realmSet$number(int number) {
		this.number = number;
	}
}
