/*
 * A Parcelable carrier for the login answer, so it can travel inside Intents or Bundles between
 * screens. The Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * CREATOR rebuilds instances from that stream; the getters and setters only hold data.
 */
package com.wellevia.global.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The server's answer to a login or bind. loginType: 0 guest, 7 phone, 8 email, 13 migration
 * code, 18 share code, 24 and 25 third-party; clientDeleted 1: the account awaits deletion;
 * needSetPassword 1: the player must set a password; thirdUsers: the login types of the bound
 * third-party accounts.
 */
public class LoginBean implements Parcelable {

    private String uid;
    private String token;
    private String username;
    private String avatar;
    private int loginType;
    private String inheritCode;
    /**
     * Element type Integer; holds login type codes, read back through Integer's class loader.
     */
    private List<Integer> thirdUsers;
    private int passwordExist;
    private String countryCode;
    private String phoneNumber;
    private int clientDeleted;
    private String userPrivacyContent;
    private String recoverExpireMessage;
    private int needSetPassword;

    public LoginBean() {
    }

    /**
     * Must read in the same order and with the same types as writeToParcel; swapping two reads
     * would shift every later field.
     */
    protected LoginBean(Parcel in) {
        uid = in.readString();
        token = in.readString();
        username = in.readString();
        avatar = in.readString();
        loginType = in.readInt();
        inheritCode = in.readString();
        // A null list was written as a null marker and comes back null; otherwise a new ArrayList
        // holds the same Integers.
        thirdUsers = in.readArrayList(Integer.class.getClassLoader());
        passwordExist = in.readInt();
        countryCode = in.readString();
        phoneNumber = in.readString();
        clientDeleted = in.readInt();
        userPrivacyContent = in.readString();
        recoverExpireMessage = in.readString();
        needSetPassword = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeInt(loginType);
        dest.writeString(inheritCode);
        // writeList stores each Integer with a type tag, which readArrayList uses to rebuild it.
        dest.writeList(thirdUsers);
        dest.writeInt(passwordExist);
        dest.writeString(countryCode);
        dest.writeString(phoneNumber);
        dest.writeInt(clientDeleted);
        dest.writeString(userPrivacyContent);
        dest.writeString(recoverExpireMessage);
        dest.writeInt(needSetPassword);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the exact name CREATOR when it unparcels; newArray builds an
     * array of the given size with null entries.
     */
    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public void setInheritCode(String inheritCode) {
        this.inheritCode = inheritCode;
    }

    /**
     * Returns the stored list itself; there is no setter, so in this class the list is filled only
     * by the Parcel constructor.
     */
    public List<Integer> getThirdUsers() {
        return thirdUsers;
    }

    public int getPasswordExist() {
        return passwordExist;
    }

    public void setPasswordExist(int passwordExist) {
        this.passwordExist = passwordExist;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * No setter: within this class, clientDeleted, userPrivacyContent, recoverExpireMessage and
     * needSetPassword get values only from the Parcel constructor and otherwise stay 0 or null.
     */
    public int getClientDeleted() {
        return clientDeleted;
    }

    public String getUserPrivacyContent() {
        return userPrivacyContent;
    }

    public String getRecoverExpireMessage() {
        return recoverExpireMessage;
    }

    public int getNeedSetPassword() {
        return needSetPassword;
    }

    @Override
    public String toString() {
        // Prints only uid, username, loginType and the two flags; the token, the phone number and
        // the other fields are left out of the text.
        return "LoginBean{uid='" + uid + "', username='" + username + "', loginType=" + loginType
                + ", clientDeleted=" + clientDeleted + ", needSetPassword=" + needSetPassword + '}';
    }
}
