/*
 * Puts the user's profile in data, inside the shared code and message envelope.
 */
package com.lornelio.malt.api.model;

/**
 * Answer of api/v1/auth/ping: the signed-in user's profile, applied by SubjectHelper.applyUserInfo.
 */
public class UserInfoRsp extends CommonResponse {
    public UserInfo data;
}
