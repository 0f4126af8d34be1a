package com.cytaza.chime.sdk.interceptors;

import com.cytaza.chime.sdk.util.DateFormatter;

import e.ab;
import e.t;
import e.z;

import java.io.IOException;
import java.util.Date;

public class TimestampInterceptor implements t {
    private final DateFormatter dateFormatter;

    public TimestampInterceptor() {
        this.dateFormatter = new DateFormatter();
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {
        final z request = chain.a();
        final z.a_2 builder = request.e();
        // Stamped per intercepted request, so each call carries the time it passed through here,
        // not when it was built.
        final String timestamp = dateFormatter.format(new Date());
        builder.b("Timestamp", timestamp);
        return chain.a(builder.a(request.b(), request.d()).a());
    }
}
