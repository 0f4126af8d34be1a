/*
 * Stamps each request passing through with a "Timestamp" header holding the current time as
 * formatted by DateFormatter. It then passes the rebuilt request, with its method and body
 * unchanged, on down the OkHttp chain.
 */
package com.cytaza.chime.sdk.interceptors;

import com.cytaza.chime.sdk.util.DateFormatter;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;
import java.util.Date;

public class TimestampInterceptor implements Interceptor {
    private final DateFormatter dateFormatter;

    public TimestampInterceptor() {
        this.dateFormatter = new DateFormatter();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        final Request.Builder builder = request.newBuilder();
        final String timestamp = dateFormatter.format(new Date());
        // addHeader appends, so a request that already has a Timestamp header ends up carrying
        // two.
        builder.addHeader("Timestamp", timestamp);
        return chain.proceed(builder.method(request.method(), request.body()).build());
    }
}
