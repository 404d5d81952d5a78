/*
 * One entry of ChatAnswerRsp.choices. message and delta are both AIChatMsgInfo, so a reader checks
 * whichever one the response fills. logprobs is kept as a raw string, with no parsing.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

import com.google.gson.annotations.SerializedName;

public class ChatMsgChoice extends ModelBase {
    @SerializedName("index")
    public int index;
    @SerializedName("finish_reason")
    public String finishReason;
    @SerializedName("message")
    public AIChatMsgInfo message;
    //流式接口
    @SerializedName("delta")
    public AIChatMsgInfo delta;
    @SerializedName("text")
    public String text;
    @SerializedName("logprobs")
    public String logProbs;
}
