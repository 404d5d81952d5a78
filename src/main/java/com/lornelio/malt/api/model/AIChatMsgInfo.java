package com.lornelio.malt.api.model;

import base.BaseModel;

import json.JsonKey;

/**
 * Shared by request messages and by the message and delta of each reply choice.
 */
public class AIChatMsgInfo extends BaseModel {
    @JsonKey("role")
    public String role;

    @JsonKey("content")
    public String content;
}
