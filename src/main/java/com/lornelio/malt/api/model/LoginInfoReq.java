/*
 * Request body for a password login. Gson writes grantType under the JSON name grant_type, and the
 * other fields under their own names.
 */
package com.lornelio.malt.api.model;

import com.google.gson.annotations.SerializedName;

import app.upgrade.model.ModelBase;

/**
 * Body of oauth/token: an OAuth 2 password grant with the e-mail and password the login screen
 * (LoginActV2) reads from its inputs.
 */
public class LoginInfoReq extends ModelBase {
    /**
     * Fixed to "password" for every instance; the constructor sets only the credentials.
     */
    @SerializedName("grant_type")
    public String grantType = "password";

    /**
     * The account's e-mail address.
     */
    public String username;

    public String password;

    public LoginInfoReq(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
