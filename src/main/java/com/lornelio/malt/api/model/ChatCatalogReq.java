package com.lornelio.malt.api.model;

import base.BaseModel;

import json.JsonKey;

public class ChatCatalogReq extends BaseModel {
    @JsonKey("content")
    public String content;
    /**
     * catalogs is one string, not a list of AICatalogInfo.
     */
    @JsonKey("catalogs")
    public String catalogs;
}
