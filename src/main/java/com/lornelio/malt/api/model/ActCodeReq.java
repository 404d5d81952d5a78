/*
 * The constructor sets only code; deviceId and deviceInfo stay null until they are assigned.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of api/v1/code/active: the activation code and the device it activates.
 */
public class ActCodeReq extends ModelBase {
    public String code;
    public String deviceId;
    public String deviceInfo;

    public ActCodeReq(String code) {
        this.code = code;
    }
}
