/*
 * Extends the shared code and message envelope with the check result and the two codes that reject
 * an activation. isSuccess from the base class tells when checkInfo can be read. isInvalid picks
 * out the rejections, and the message constructor builds an answer that matches neither.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * Answer of the activation check (api/v2/code/check). On success checkInfo carries the activation
 * state that SubjectHelper.applyCheckInfo copies into the current user.
 */
public class CheckInfoRsp extends CommonResponse {
    /**
     * 激活码不存在
     */
    public static final int CODE_NOT_FOUND = 101;
    /**
     * 激活码还未生效或者已经过期
     */
    public static final int CODE_EXPIRED = 105;

    /**
     * Read it only after isSuccess; the message constructor leaves it null.
     */
    public CheckInfo checkInfo;

    /**
     * Builds a local placeholder answer holding only a message. Its code stays 0, so it is neither
     * successful nor invalid and carries no checkInfo.
     */
    public CheckInfoRsp(String msg) {
        this.msg = msg;
    }

    /**
     * True when the server rejects the stored activation code: it does not exist, or it is not (or
     * no longer) valid. Callers then clear the local activated flag.
     */
    public boolean isInvalid() {
        // Any other failure, including the placeholder's code 0, returns false, so a failed
        // request alone does not count as a rejection.
        return code == CODE_NOT_FOUND || code == CODE_EXPIRED;
    }

    /**
     * Activation state returned by a successful check.
     */
    public static class CheckInfo extends ModelBase {
        /**
         * Whether the server reports the code as active for this device.
         */
        public boolean isActivate;

        /**
         * yyyy-MM-dd HH:mm:ss, as read by DateUtils.parseDate.
         */
        public String expireDate;

        /**
         * Key to send as CheckCodeReq.stepKey on the next check.
         */
        public String stepKey;
    }
}
