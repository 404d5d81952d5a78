/*
 * Single-field request body; the constructor sets the new username.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of api/v1/auth/change_username: the new name the profile screen (UserInfoAct) sends.
 */
public class UsernameReq extends ModelBase {
    public String username;

    public UsernameReq(String username) {
        this.username = username;
    }
}
