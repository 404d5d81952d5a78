package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of oauth/token. No caller in the tree fills it yet (the login screen is missing).
 */
public class LoginInfoReq extends ModelBase {
}
