/*
 * Records a single imported word string in Realm, keyed by an int primary id and tagged with the
 * user uid and the list id it was imported into. The user, list and word columns are all indexed,
 * so rows can be looked up by any of them. Every accessor passes through the realmGet$/realmSet$
 * pair.
 */
package su.priritia.linguacloud.database.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.su_priritia_linguacloud_database_model_ImportedWordRealmProxyInterface;

public class ImportedWord
        extends
        RealmObject
        implements su_priritia_linguacloud_database_model_ImportedWordRealmProxyInterface {

    @Expose
    @PrimaryKey
    private int id;

    /**
     * Stored as a String, unlike the numeric id and list_id.
     */
    @Expose
    @Index
    private String user_uid;

    @Expose
    @Index
    private int list_id;

    @Expose
    @Index
    private String word;

    /**
     * Only a no-argument constructor exists: the Realm context is injected for proxy instances,
     * and the id, user, list and word are assigned afterwards through the setters.
     */
    public ImportedWord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getUser_uid() {
        return realmGet$user_uid();
    }

    public void setUser_uid(String user_uid) {
        realmSet$user_uid(user_uid);
    }

    public int getList_id() {
        return realmGet$list_id();
    }

    public void setList_id(int list_id) {
        realmSet$list_id(list_id);
    }

    public String getWord() {
        return realmGet$word();
    }

    public void setWord(String word) {
        realmSet$word(word);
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
    public String realmGet$user_uid() {
        return user_uid;
    }

    @Override
    public String realmGet$word() {
        return word;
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
    public void realmSet$user_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    @Override
    public void realmSet$word(String word) {
        this.word = word;
    }
}
