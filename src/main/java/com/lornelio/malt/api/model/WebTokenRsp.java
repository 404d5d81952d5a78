package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Answer of api/v1/auth/web_login/token/get. data.token is a one-time token for the accounts
 * site's token login page.
 */
public class WebTokenRsp extends CommonResponse {
    public TokenData data;

    public static class TokenData extends ModelBase {
        public String token;
    }
}
