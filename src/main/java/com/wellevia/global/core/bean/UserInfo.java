/*
 * A mutable holder with a getter and setter for each field and nothing computed. It keeps login
 * types as strings where LoginBean keeps them as ints, so copying between the two needs a
 * conversion, such as String.valueOf(7) giving "7".
 */
package com.wellevia.global.core.bean;

import java.util.List;

/**
 * The session's logged-in user. type is the login type as a decimal string; thirdUsers the bound
 * third-party login types, as decimal strings too.
 */
public class UserInfo {

    private String uid;
    private String token;
    /**
     * Decimal text, such as "8" for email, following LoginBean's numbering.
     */
    private String type;
    private String name;
    private String avatar;
    private String inheritCode;
    /**
     * An int flag as in LoginBean; its values are not interpreted here.
     */
    private int passwordExist;
    private String countryCode;
    private String phoneNumber;
    private List<String> thirdUsers;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public void setInheritCode(String inheritCode) {
        this.inheritCode = inheritCode;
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
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<String> getThirdUsers() {
        return thirdUsers;
    }

    /**
     * Keeps the caller's list, not a copy; later changes by the caller show here.
     */
    public void setThirdUsers(List<String> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }
}
