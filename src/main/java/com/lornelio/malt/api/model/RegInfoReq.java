package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Body of api/v1/reg. No screen sends it.
 */
public class RegInfoReq extends ModelBase {
}
