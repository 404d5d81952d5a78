package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of api/v1/auth/change_username. No caller in the tree fills it yet (the profile screen is
 * missing).
 */
public class UsernameReq extends ModelBase {
}
