package com.lornelio.malt.api.model;

import java.util.List;

import base.BaseModel;

import json.JsonKey;

/**
 * choices and error have no initializer, so both stay null unless filled; check before use.
 */
public class ChatAnswerRsp extends BaseModel {
    public int code;
    @JsonKey("error")
    public ErrorChatInfo error;
    public String id;
    public String object;
    public long created;
    public String model;
    public List<ChatMsgChoice> choices;
    public String msgInfo;
}
