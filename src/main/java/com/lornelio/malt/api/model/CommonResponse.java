/*
 * Base for answers whose outcome is an integer code; subclasses add payload fields and inherit
 * isSuccess.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Envelope of every account API answer. The server reports the outcome in code; 100 means the
 * operation succeeded (ActivateCallback lists 100 as "操作成功" and 101 to 105 as failures).
 */
public class CommonResponse extends ModelBase {
    public static final int CODE_SUCCESS = 100;

    /**
     * Java's default 0 stays when nothing sets it, and isSuccess treats that as failure.
     */
    public int code;

    /**
     * Text the server sends with the code, if any.
     */
    public String msg;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
