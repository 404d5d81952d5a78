package com.lornelio.malt.api.model;

import base.BaseModel;

import json.JsonKey;

public class ChatMsgChoice extends BaseModel {
    @JsonKey("index")
    public int index;
    @JsonKey("finish_reason")
    public String finishReason;
    @JsonKey("message")
    public AIChatMsgInfo message;
    //流式接口
    @JsonKey("delta")
    public AIChatMsgInfo delta;
    @JsonKey("text")
    public String text;
    /**
     * logprobs is kept as a raw string, not parsed into a structure.
     */
    @JsonKey("logprobs")
    public String logProbs;
}
