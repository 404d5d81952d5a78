package com.lornelio.malt.api.model;

import java.util.ArrayList;
import java.util.List;

import base.BaseModel;

import json.JsonKey;

/**
 * Every field has a default; messages starts as an empty list, not null, so callers can add to it
 * directly.
 */
public class ChatAnswerReq extends BaseModel {
    /**
     * gpt model
     */
    @JsonKey("model")
    public String model = "gpt-3.5-turbo";

    @JsonKey("messages")
    public List<AIChatMsgInfo> messages = new ArrayList<>();

    @JsonKey("temperature")
    public float temperature = 0f;

    @JsonKey("presence_penalty")
    public float presence_penalty = 0f;

    @JsonKey("frequency_penalty")
    public float frequency_penalty = 0f;

    /**
     * 是否开启流式输出
     */
    @JsonKey("stream")
    public boolean stream = false;
}
