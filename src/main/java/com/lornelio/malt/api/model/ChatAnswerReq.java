/*
 * Request body for a chat answer, written out by Gson: a model name, an ordered list of
 * AIChatMsgInfo messages, three float tuning values and a stream flag. Fields left untouched go
 * out with their defaults. A bare instance therefore sends gpt-3.5-turbo, an empty messages array,
 * 0.0 for each float and stream false.
 */
package com.lornelio.malt.api.model;

import java.util.ArrayList;
import java.util.List;

import app.upgrade.model.ModelBase;

import com.google.gson.annotations.SerializedName;

public class ChatAnswerReq extends ModelBase {
    /**
     * gpt model
     */
    @SerializedName("model")
    public String model = "gpt-3.5-turbo";

    @SerializedName("messages")
    public List<AIChatMsgInfo> messages = new ArrayList<>();

    @SerializedName("temperature")
    public float temperature = 0f;

    @SerializedName("presence_penalty")
    public float presence_penalty = 0f;

    @SerializedName("frequency_penalty")
    public float frequency_penalty = 0f;

    /**
     * 是否开启流式输出
     */
    @SerializedName("stream")
    public boolean stream = false;
}
