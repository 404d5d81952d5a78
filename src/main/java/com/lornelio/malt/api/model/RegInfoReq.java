package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of api/v1/reg. No caller in the tree fills it yet (the register screen is missing).
 */
public class RegInfoReq extends ModelBase {
}
