/*
 * Realm-persisted student profile keyed by user id. It holds a name, an email, three social
 * account ids, a parent email, a userpic string, an invite count and four int flags. Gson maps
 * most fields to PascalCase JSON keys given by @SerializedName, while Realm stores them under the
 * Java field names.
 */
package su.priritia.linguacloud.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Класс для хранения учащихся
 */
public class Student extends RealmObject {
	/**
	 * Primary key, read from the JSON key UserId, so only one stored Student can hold each user
	 * id.
	 */
	@PrimaryKey
	@Expose
	@SerializedName("UserId")
	private int userId;
	@Expose
	@SerializedName("Name")
	private String name;
	@Expose
	@SerializedName("Email")
	private String email;
	@Expose
	@SerializedName("FBId")
	private String fbId;
	@Expose
	@SerializedName("TWId")
	private String twId;
	@Expose
	@SerializedName("VKId")
	private String vkId;
	@Expose
	@SerializedName("IsActive")
	private int isActive;
	@Expose
	@SerializedName("IsSearchable")
	private int isSearchable;
	@Expose
	@SerializedName("ParentEmail")
	private String parentEmail;
	@Expose
	@SerializedName("Userpic")
	private String userpic;
	@Expose
	private int invites;
	@Expose
	@SerializedName("IsKid")
	private int isKid;

	/**
	 * Public no-argument constructor, which Realm needs in order to create instances; fields start
	 * as null or zero.
	 */
	public Student() {
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getTwId() {
		return twId;
	}

	public void setTwId(String twId) {
		this.twId = twId;
	}

	public String getVkId() {
		return vkId;
	}

	public void setVkId(String vkId) {
		this.vkId = vkId;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public int getIsSearchable() {
		return isSearchable;
	}

	public void setIsSearchable(int isSearchable) {
		this.isSearchable = isSearchable;
	}

	public String getParentEmail() {
		return parentEmail;
	}

	public void setParentEmail(String parentEmail) {
		this.parentEmail = parentEmail;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public int getInvites() {
		return invites;
	}

	public void setInvites(int invites) {
		this.invites = invites;
	}

	public int getIsKid() {
		return isKid;
	}

	public void setIsKid(int isKid) {
		this.isKid = isKid;
	}
}
