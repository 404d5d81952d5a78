/*
 * Carries only the device id, set by the constructor.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of api/v2/code/deactive: the device whose activation is released.
 */
public class DeActiveReq extends ModelBase {
    public String deviceId;

    public DeActiveReq(String deviceId) {
        this.deviceId = deviceId;
    }
}
