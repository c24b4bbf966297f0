/*
 * Gson-mapped account record whose exposed fields come from capitalized JSON keys, plus token, max
 * and result fields that have no Expose annotation. It implements Serializable. As a
 * ListsAndFoldersItem it reports the user-profile item type, returns null from getName and false
 * from isChecked. ResultStudiedWordsComparator orders profiles by the studiedWords count of their
 * result.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

import su.priritia.linguacloud.Consts;

public class UserProfile implements Serializable, ListsAndFoldersItem {
    @Expose
    @SerializedName("UserId")
    public int userId;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Email")
    public String email;
    @Expose
    @SerializedName("Userpic")
    public String userpic;
    @Expose
    @SerializedName("IsKid")
    public boolean isKid;
    @Expose
    @SerializedName("ParentEmail")
    public String parentEmail;
    @Expose
    @SerializedName("IsActive")
    public boolean isActive;
    @Expose
    @SerializedName("PurchaseExpDate")
    public long expDate;
    @Expose
    @SerializedName("DateCreated")
    public int dateCreated;
    @Expose
    @SerializedName("IsSearchable")
    public boolean isSearchable;

    @Expose
    @SerializedName("TWId")
    public String tWId;

    @Expose
    @SerializedName("VKId")
    public String vKId;

    @Expose
    @SerializedName("FBId")
    public String fBId;

    @Expose
    @SerializedName("Password")
    public String password;

    @Expose
    @SerializedName("invites")
    public int invites;

    /**
     * token, max and result lack Expose, so a Gson instance that requires Expose skips them when
     * reading and when writing.
     */
    public String token;

    public int max;

    public Result result;

    @Override
    public String getName() {
        // Returns null rather than the name field, so callers going through the interface must
        // handle a null name.
        return null;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.USER_PROFILE.getT();
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    /**
     * Sorts in descending order of result.studiedWords, so 30 comes before 12. If either profile
     * has a null result, the pair compares as equal.
     */
    public static class ResultStudiedWordsComparator implements Comparator<UserProfile> {
        @Override
        public int compare(UserProfile userProfile, UserProfile t1) {
            if (userProfile.result != null && t1.result != null) {
                if (userProfile.result.studiedWords > t1.result.studiedWords)
                    return -1;
                else if (userProfile.result.studiedWords < t1.result.studiedWords)
                    return 1;
                else
                    return 0;
            } else
                return 0;
        }
    }
}
