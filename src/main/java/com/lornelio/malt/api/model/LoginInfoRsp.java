/*
 * Token answer whose snake_case JSON names map to fields through SerializedName. The token fields
 * carry the result on success, and error carries it otherwise.
 */
package com.lornelio.malt.api.model;

import com.google.gson.annotations.SerializedName;

import app.upgrade.model.ModelBase;

/**
 * OAuth 2 token answer of oauth/token. A login counts as successful only when accessToken is not
 * empty; otherwise error holds the server's reason.
 */
public class LoginInfoRsp extends ModelBase {
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * Lifetime of the access token in seconds.
     */
    @SerializedName("expires_in")
    public int expires;

    /**
     * Its JSON key matches the field name, so it needs no annotation.
     */
    public String error;
}
