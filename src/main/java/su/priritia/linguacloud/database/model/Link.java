/*
 * Persists one media link attached to a word list: its source type, title, cover image URL and
 * target URL, with list_id indexed for per-list queries. Links are built either from a
 * SearchResult or by copying another Link, and both paths leave id and list_id for the caller to
 * set. For display the class implements MediaLinkItem, whose name comes from a separate in-memory
 * label rather than the stored title.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.su_priritia_linguacloud_database_model_LinkRealmProxyInterface;

import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;

public class Link extends RealmObject
        implements MediaLinkItem, su_priritia_linguacloud_database_model_LinkRealmProxyInterface {

    @Expose
    @PrimaryKey
    private int id;

    @Expose
    @Index
    private int list_id;

    @Expose
    private String type;

    @Expose
    private String title;

    @Expose
    private String cover_url;

    @Expose
    private String url;


    @Ignore
    private String uiName;

    /**
     * Logs every stored column on one line under the tag "Link", reading each through its
     * realmGet$ accessor.
     */
    public void print() {
        int id = realmGet$id();
        int list_id = realmGet$list_id();
        String type = realmGet$type();
        String title = realmGet$title();
        String cover_url = realmGet$cover_url();
        String url = realmGet$url();
        String print = "id " + id
                +" list_id " + list_id
                +" type " + type
                +" title " + title
                +" cover " + cover_url
                +" url " + url;
        Log.i("Link", "print: " + print);
    }


    public Link() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Maps the search result's source to type and its image to cover_url; id and list_id remain 0
     * until assigned.
     */
    public Link(SearchResult item) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$type(item.source);
        realmSet$title(item.title);
        realmSet$cover_url(item.image);
        realmSet$url(item.url);
    }

    /**
     * Copies only the four content columns, so the new link gets its own identity: id and list_id
     * stay 0, and uiName is not carried over.
     */
    public Link(Link item) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$type(item.getType());
        realmSet$title(item.getTitle());
        realmSet$cover_url(item.getCover_url());
        realmSet$url(item.getUrl());
    }


    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getList_id() {
        return realmGet$list_id();
    }

    public void setList_id(int list_id) {
        realmSet$list_id(list_id);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getCover_url() {
        return realmGet$cover_url();
    }

    public void setCover_url(String cover_url) {
        realmSet$cover_url(cover_url);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    @Override
    public String getName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    /**
     * A fixed constant, not a Consts.ItemType lookup.
     */
    @Override
    public int getItemType() {
        return 10102;
    }

    @Override
    public String realmGet$cover_url() {
        return cover_url;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$list_id() {
        return list_id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$cover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$list_id(int list_id) {
        this.list_id = list_id;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
