/*
 * Session model that keeps profile, activation and login token data in one object. Plain getters
 * expose the fields to bindings and request builders. getToken and getAccessToken are two names
 * for the same value, and getName picks a display name with a fallback.
 */
package com.lornelio.malt.api.model;

import android.text.TextUtils;

import app.upgrade.model.ModelBase;

/**
 * The current user (SubjectHelper.userInfo), kept as Gson JSON in the "sp_user_info" prefs.
 * AndroidApp and LogoutCallback create a placeholder with the id "_000000_" when no user is
 * stored, so the session object is never null.
 */
public class UserInfo extends ModelBase {
    /**
     * Set only through the constructor.
     */
    public String userId;

    // profile, from api/v1/auth/ping
    public String userName;
    public String nickname;
    public String avatar;
    public String gender;
    public String description;

    // activation, from api/v2/code/check
    public boolean isActivate;
    /**
     * yyyy-MM-dd HH:mm:ss, as read by DateUtils.parseDate.
     */
    public String expireDate;
    /**
     * The key from the latest activation check, returned by getStepKey.
     */
    public String stepKey;

    /**
     * Sent as the "Key" request header when not empty.
     */
    public String key;

    // login, from oauth/token
    public String account;
    /**
     * The bearer token of the Authorization header. getToken/setToken and
     * getAccessToken/setAccessToken all use this one field.
     */
    public String accessToken;
    public String refreshToken;
    /**
     * yyyy-MM-dd HH:mm:ss at which accessToken expires.
     */
    public String expiresTime;

    /**
     * The only constructor, so every other field starts null or false.
     */
    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getStepKey() {
        return stepKey;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return accessToken;
    }

    /**
     * Writes the same field as setAccessToken, so whichever runs last wins.
     */
    public void setToken(String token) {
        this.accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(String expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The name to show: the nickname, or the user name while no nickname is set.
     */
    public String getName() {
        // Example: nickname "" and userName "u1" gives "u1". When both are empty the result is
        // userName, which may be null.
        return !TextUtils.isEmpty(nickname) ? nickname : userName;
    }

    public String getGender() {
        return gender;
    }

    public String getDescription() {
        return description;
    }
}
