/*
 * Call-based versions of the three activation-code endpoints also declared in AccountApi. A
 * Retrofit Call runs only once, either through execute or through enqueue; use clone to send it
 * again.
 */
package app.network.api;

import com.lornelio.malt.api.model.ActCodeReq;
import com.lornelio.malt.api.model.CheckCodeReq;
import com.lornelio.malt.api.model.CheckInfoRsp;
import com.lornelio.malt.api.model.CommonResponse;
import com.lornelio.malt.api.model.DeActiveReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CodeApi {
    @POST("api/v1/code/active")
    Call<CommonResponse> activeCode(@Body ActCodeReq actCodeReq);

    @POST("api/v2/code/check")
    Call<CheckInfoRsp> checkCode(@Body CheckCodeReq checkCodeReq);

    @POST("api/v2/code/deactive")
    Call<CommonResponse> deactiveCode(@Body DeActiveReq deActiveReq);

}
