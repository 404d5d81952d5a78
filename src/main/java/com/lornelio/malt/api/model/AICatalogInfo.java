/*
 * Gson maps the JSON keys catalog_index and catalog_name onto a catalog's numeric index and its
 * name.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

import com.google.gson.annotations.SerializedName;

public class AICatalogInfo extends ModelBase {
    @SerializedName("catalog_index")
    public int catalogIndex;

    @SerializedName("catalog_name")
    public String catalogName;
}
