/*
 * One chat message, which Gson reads and writes as the JSON keys role and content.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

import com.google.gson.annotations.SerializedName;

public class AIChatMsgInfo extends ModelBase {
    @SerializedName("role")
    public String role;

    @SerializedName("content")
    public String content;
}
