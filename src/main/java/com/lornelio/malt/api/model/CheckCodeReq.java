/*
 * Plain request body with two public string fields and no logic; deviceId names the device being
 * checked.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of api/v2/code/check. stepKey stays null unless the user holds one from an earlier check.
 */
public class CheckCodeReq extends ModelBase {
    public String deviceId;
    public String stepKey;
}
