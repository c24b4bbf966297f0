/*
 * A stored account entry for switching between several users, also shown as an AS_USER row.
 * Instances are made only through the static Builder() method. Its inner Builder writes into one
 * enclosing MultiUser and returns that same object from build(), so setter calls on the Builder
 * after build() still change the user. Login reads getPassOrSocialKey, which picks the password or
 * the social id by type.
 */
package su.priritia.linguacloud.model;

import android.content.Context;
import android.os.Environment;

import su.priritia.linguacloud.Consts;

public class MultiUser implements ListsAndFoldersItem {

    private static final String TAG = MultiUser.class.getSimpleName();

    private String email, password, name, socialID, photo, syncKey, socialType;
    /**
     * Auto login starts true and hidden starts false unless the builder or a setter changes them.
     */
    private boolean autoLogin = true, isHidden;
    private int userID, type, mainLayout;
    private String listKey;
    private long expDate;

    private MultiUser() {
    }

    /**
     * A missing list key is reported as "-1", so this getter never returns null.
     */
    public String getListKey() {
        return listKey == null ? "-1" : listKey;
    }

    public long getExpDate() {
        return expDate;
    }

    public void setExpDate(long expDate) {
        this.expDate = expDate;
    }

    public String getSocialType() {
        return socialType;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    public int getMainLayout() {
        return mainLayout;
    }

    public void setMainLayout(int mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    // type 0 is a password login, any other type is a social login
    public String getPassOrSocialKey() {
        // Only type decides the result, so a social account that also has a password still returns
        // its social id.
        if (type == 0) {
            return password;
        }
        return socialID;
    }

    public String getSocialID() {
        return socialID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    /**
     * Builds a per-user path under the app's external pictures folder, for example a path ending
     * in user_42.jpg for user id 42.
     */
    public String getPhoto(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/user_" + userID + ".jpg";
    }

    public String getEmail() {
        return email;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.AS_USER.getT();
    }

    @Override
    public String getName() {
        // Falls back to the email when the name is null or empty, so a user built with only an
        // email still has a label.
        if (name == null || name.equals("")) {
            return email;
        }
        return name;
    }

    public int getUserID() {
        return userID;
    }

    /**
     * An inner class, not a static one: each setter assigns the enclosing instance's field
     * directly, and fields never set keep Java defaults (0, null, false) or the initialisers
     * above.
     */
    public class Builder {

        private Builder() {
        }

        public Builder setEmail(String val) {
            email = val;
            return this;
        }

        public Builder setType(int val) {
            type = val;
            return this;
        }

        public Builder setPassword(String password) {
            MultiUser.this.password = password;
            return this;
        }

        public Builder setSocialID(String socialID) {
            MultiUser.this.socialID = socialID;
            return this;
        }

        public Builder setName(String name) {
            MultiUser.this.name = name;
            return this;
        }

        public Builder setUserID(int userID) {
            MultiUser.this.userID = userID;
            return this;
        }

        public Builder setAutoLogin(boolean autoLogin) {
            MultiUser.this.autoLogin = autoLogin;
            return this;
        }

        public Builder setExpDate(long expDate) {
            MultiUser.this.expDate = expDate;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            MultiUser.this.isHidden = hidden;
            return this;
        }

        public Builder setSyncKey(String key) {
            MultiUser.this.syncKey = key;
            return this;
        }

        public Builder setListKey(String key) {
            MultiUser.this.listKey = key;
            return this;
        }

        public Builder setMainLayout(int val) {
            MultiUser.this.mainLayout = val;
            return this;
        }

        public Builder setSocialType(String val) {
            MultiUser.this.socialType = val;
            return this;
        }

        public MultiUser build() {
            return MultiUser.this;
        }
    }

    /**
     * Named like the class; each call makes a new MultiUser, so one Builder chain yields one user.
     */
    public static Builder Builder() {
        return new MultiUser().new Builder();
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
