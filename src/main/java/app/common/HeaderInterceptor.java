/*
 * Adds the common headers to every request: version and platform from DefaultHeaders, a JSON
 * accept header, and the account's bearer token and key when they are present.
 */
package app.common;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import app.db.transaction.SubjectHelper;

import app.lang.text.util.StringConcat;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        // A new DefaultHeaders is made per request, so the app version is read each time.
        Map<String, String> headers = new DefaultHeaders();
        Request.Builder builder = origin.newBuilder();
        // addHeader appends rather than replaces, so a header the request already carries ends up
        // twice.
        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        builder.addHeader("accept", "application/json");
        if (SubjectHelper.hasAccount()) {
            builder.addHeader("Authorization", StringConcat.builderOf("Bearer ").append(SubjectHelper.userInfo.getToken()).toString());
        }
        // The key check is separate from the account check, so a key is sent even without an
        // account.
        if (!TextUtils.isEmpty(SubjectHelper.userInfo.getKey())) {
            builder.addHeader("Key", SubjectHelper.userInfo.getKey());
        }
        // Copies the original method and body onto the rebuilt request.
        builder.method(origin.method(), origin.body());
        return chain.proceed(builder.build());
    }
}
