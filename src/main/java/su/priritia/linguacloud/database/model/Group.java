/*
 * Mirrors a group record from a server response in Realm. @SerializedName maps the JSON keys to
 * capitalized names such as "GroupId" and "OwnerName", and groupId is the primary key. The class
 * joins the same lists as folders and word lists: it reports the GROUP view type and a fixed item
 * type of 0, and it never reports itself as checked. CreateDateComparator orders groups by their
 * created value.
 */
package su.priritia.linguacloud.database.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.su_priritia_linguacloud_database_model_GroupRealmProxyInterface;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListItem;
import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class Group
        extends RealmObject
        implements ListsAndFoldersItem, ListItem, su_priritia_linguacloud_database_model_GroupRealmProxyInterface {

    @PrimaryKey
    @SerializedName("GroupId")
    private int groupId;

    @Index
    @SerializedName("OwnerId")
    private int ownerId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Picture")
    private String picture;

    /**
     * created and confirmed are indexed, so queries that filter on them need not scan every row.
     */
    @Index
    @SerializedName("Created")
    private int created;

    @Index
    @SerializedName("Confirmed")
    private int confirmed;

    @SerializedName("OwnerName")
    private String ownerName;

    @SerializedName("OwnerPic")
    private String ownerPic;

    @SerializedName("Students")
    private int students;


    /**
     * This is the only constructor, so fields are filled afterwards by the setters or by
     * deserialization; the Realm context is injected first for proxy instances.
     */
    public Group() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getGroupId() {
        return realmGet$groupId();
    }

    public void setGroupId(int groupId) {
        realmSet$groupId(groupId);
    }

    public int getOwnerId() {
        return realmGet$ownerId();
    }

    public void setOwnerId(int ownerId) {
        realmSet$ownerId(ownerId);
    }

    @Override
    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPicture() {
        return realmGet$picture();
    }

    public void setPicture(String picture) {
        realmSet$picture(picture);
    }

    public int getCreated() {
        return realmGet$created();
    }

    public void setCreated(int created) {
        realmSet$created(created);
    }

    public int getConfirmed() {
        return realmGet$confirmed();
    }

    public void setConfirmed(int confirmed) {
        realmSet$confirmed(confirmed);
    }

    public String getOwnerName() {
        return realmGet$ownerName();
    }

    public void setOwnerName(String ownerName) {
        realmSet$ownerName(ownerName);
    }

    public String getOwnerPic() {
        return realmGet$ownerPic();
    }

    public void setOwnerPic(String ownerPic) {
        realmSet$ownerPic(ownerPic);
    }

    public int getStudents() {
        return realmGet$students();
    }

    public void setStudents(int students) {
        realmSet$students(students);
    }

    /**
     * Identifies this entry as a group row, separate from the FOLDER type that folders report.
     */
    @NotNull
    @Override
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.GROUP;
    }

    /**
     * Returns the constant 0 regardless of state; unlike Folder, no Consts.ItemType value is used
     * here.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Groups carry no selection flag, so they always report unchecked.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int realmGet$confirmed() {
        return confirmed;
    }

    @Override
    public int realmGet$created() {
        return created;
    }

    @Override
    public int realmGet$groupId() {
        return groupId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$ownerId() {
        return ownerId;
    }

    @Override
    public String realmGet$ownerName() {
        return ownerName;
    }

    @Override
    public String realmGet$ownerPic() {
        return ownerPic;
    }

    @Override
    public String realmGet$picture() {
        return picture;
    }

    @Override
    public int realmGet$students() {
        return students;
    }

    @Override
    public void realmSet$confirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public void realmSet$created(int created) {
        this.created = created;
    }

    @Override
    public void realmSet$groupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$ownerId(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void realmSet$ownerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public void realmSet$ownerPic(String ownerPic) {
        this.ownerPic = ownerPic;
    }

    @Override
    public void realmSet$picture(String picture) {
        this.picture = picture;
    }

    @Override
    public void realmSet$students(int students) {
        this.students = students;
    }

    // Newest groups first
    public static class CreateDateComparator implements Comparator<Group> {

        /**
         * Returns -1 when o1 was created later, which puts it first. Created 200 versus 100 gives
         * -1, 100 versus 200 gives 1, and equal values give 0, so a stable sort keeps their
         * relative order. Comparing with > and < instead of subtracting avoids int overflow when
         * the values are far apart.
         */
        @Override
        public int compare(Group o1, Group o2) {
            if (o1.getCreated() > o2.getCreated())
                return -1;
            if (o1.getCreated() < o2.getCreated())
                return 1;
            return 0;
        }
    }
}
