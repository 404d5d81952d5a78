/*
 * Request that pairs a piece of content with a catalogs value, both plain strings under the keys
 * content and catalogs.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

import com.google.gson.annotations.SerializedName;

public class ChatCatalogReq extends ModelBase {
    @SerializedName("content")
    public String content;
    @SerializedName("catalogs")
    public String catalogs;
}
