/*
 * Adds a token cookie to each outgoing OkHttp request, leaving the request untouched when the
 * token text is empty.
 */
package app.common;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiTokenInterceptor implements Interceptor {
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        if (TextUtils.isEmpty("API_TOKEN")) {
            return chain.proceed(origin);
        }
        // The token value is written to the error log, which prints only while Logger.enabled is
        // true.
        Logger.logError("api token is ", "API_TOKEN");
        // The Cookie header is added to a copy, so the request object from the chain is left as it
        // was.
        return chain.proceed(origin.newBuilder().addHeader("Cookie", "token=API_TOKEN").build());
    }
}
