/*
 * Declares the account and activation-code HTTP endpoints for Retrofit. Each method returns a
 * Flowable that emits the parsed response; request objects are sent as the body and turned into
 * JSON by the registered converter.
 */
package app.network.api;

import com.lornelio.malt.api.model.ActCodeReq;
import com.lornelio.malt.api.model.ActiveDevicesRsp;
import com.lornelio.malt.api.model.CheckCodeReq;
import com.lornelio.malt.api.model.CheckInfoRsp;
import com.lornelio.malt.api.model.CommonResponse;
import com.lornelio.malt.api.model.DeActiveReq;
import com.lornelio.malt.api.model.LoginInfoReq;
import com.lornelio.malt.api.model.LoginInfoRsp;
import com.lornelio.malt.api.model.RegInfoReq;
import com.lornelio.malt.api.model.UserInfoRsp;
import com.lornelio.malt.api.model.UsernameReq;
import com.lornelio.malt.api.model.WebTokenRsp;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AccountApi {

    /**
     * Paths have no leading slash, so they resolve against the base URL's path.
     */
    @POST("api/v1/code/active")
    Flowable<CommonResponse> activeCode(@Body ActCodeReq actCodeReq);

    @POST("api/v2/code/check")
    Flowable<CheckInfoRsp> checkCode(@Body CheckCodeReq checkCodeReq);

    @POST("api/v2/code/deactive")
    Flowable<CommonResponse> deactiveCode(@Body DeActiveReq deActiveReq);

    /**
     * Login posts credentials to the OAuth token path and returns the login info.
     */
    @POST("oauth/token")
    Flowable<LoginInfoRsp> login(@Body LoginInfoReq loginInfoReq);

    @POST("api/v1/reg")
    Flowable<CommonResponse> register(@Body RegInfoReq regInfoReq);

    @POST("api/v1/auth/change_username")
    Flowable<CommonResponse> changeUsername(@Body UsernameReq usernameReq);

    /**
     * Sent as a form-encoded body whose "data" field carries the base64 image text, instead of a
     * JSON body.
     */
    @POST("api/v1/auth/change_avatar/base64")
    @FormUrlEncoded
    Flowable<CommonResponse> changeAvatar(@Field("data") String base64);

    /**
     * Logout is a GET with no body.
     */
    @GET("api/v1/auth/logout")
    Flowable<CommonResponse> logout();

    /**
     * POST with no parameters that returns the current user info.
     */
    @POST("api/v1/auth/ping")
    Flowable<UserInfoRsp> ping();

    @GET("api/v2/code/devices/pull")
    Flowable<ActiveDevicesRsp> getActiveDevices();

    @GET("api/v1/auth/web_login/token/get")
    Flowable<WebTokenRsp> getWebToken();

}
