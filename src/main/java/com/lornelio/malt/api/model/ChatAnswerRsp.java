/*
 * Chat answer response read by Gson. Only error has an explicit key; the other fields bind by
 * their own names under Gson's default naming, so a key such as created must match exactly.
 */
package com.lornelio.malt.api.model;

import java.util.List;

import app.upgrade.model.ModelBase;

import com.google.gson.annotations.SerializedName;

public class ChatAnswerRsp extends ModelBase {
    public int code;
    @SerializedName("error")
    public ErrorChatInfo error;
    public String id;
    public String object;
    public long created;
    public String model;
    public List<ChatMsgChoice> choices;
    public String msgInfo;
}
