package com.lornelio.malt.api.model;

import base.BaseModel;

import json.JsonKey;

public class AICatalogInfo extends BaseModel {
    @JsonKey("catalog_index")
    public int catalogIndex;

    @JsonKey("catalog_name")
    public String catalogName;
}
