/*
 * Three string fields with no logic; each is null when not filled.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Error object of a chat completion answer (ChatAnswerRsp.error).
 */
public class ErrorChatInfo extends ModelBase {
    public String message;
    public String type;
    public String code;
}
