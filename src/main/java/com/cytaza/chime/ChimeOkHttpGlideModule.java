package com.cytaza.chime;

import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.squareup.a.r;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide module that loads images through an OkHttp client which broadcasts the download progress.
 */
public class ChimeOkHttpGlideModule implements com.bumptech.glide.f.a_2 {
    /**
     * Set in the first a() callback. getComponent and ContextProvider read it, so it must be
     * assigned before inject runs.
     */
    private Context context;

    /**
     * Filled by inject in a(Context, builder). The other a() adds it to the client, so it is null
     * until injection has run.
     */
    ProgressInterceptor interceptor;

    public static class ProgressBroadcaster {
        private Context context;
        private Logger2 logger;
        private Intent intent;

        public ProgressBroadcaster(Context context, Logger2 logger) {
            this.context = context;
            this.logger = logger;
            // A single Intent is reused for every update, and each call overwrites its two extras.
            intent = new Intent("FULL_SCREEN_IMAGE_DOWNLOAD");
        }

        public void publishProgress(long downloadBytes, long maxBytes, boolean isComplete) {
            try {
                // Percent read, with integer division applied before rounding. For example, 512 of
                // 2048 bytes gives 100 * 512 / 2048 = 25.
                int progress = com.google.a.e.a_2.a(Math.round((100L * downloadBytes) / maxBytes));

                intent.putExtra("FULL_SCREEN_IMAGE_DOWNLOAD_PROGRESS", progress);
                intent.putExtra("FULL_SCREEN_IMAGE_DOWNLOAD_PROGRESS_DONE", isComplete);
                android.support.v4.content.i.a(context).a(intent);
            } catch (IllegalArgumentException e) {
                logger.error("ChimeOkHttpGlideModule", "Error converting the bytes read when downloading a full screen image.");
            }
        }
    }

    public static class ProgressInterceptor implements com.squareup.a.p {
        private ProgressBroadcaster progressListener;

        public ProgressInterceptor(ProgressBroadcaster progressBroadcaster) {
            this.progressListener = progressBroadcaster;
        }

        /**
         * Proceeds with the request as given and replaces only the response body with a counting
         * wrapper.
         */
        @Override public com.squareup.a.v a(com.squareup.a.p.a_2 chain) throws IOException {
            com.squareup.a.v originalResponse = chain.a(chain.a());

            return originalResponse
                    .h()
                    .a(new ProgressResponseBody(originalResponse.g(), progressListener))
                    .a();
        }
    }

    /**
     * Delegates a() to the wrapped body and counts the bytes that pass through its source.
     */
    private static class ProgressResponseBody extends com.squareup.a.w {

        private final com.squareup.a.w body;
        private final ProgressBroadcaster listener;
        private f.e_2 bufferedSource;

        public ProgressResponseBody(com.squareup.a.w responseBody, ProgressBroadcaster progressBroadcaster) {
            this.body = responseBody;
            this.listener = progressBroadcaster;
        }

        @Override public long a() {
            return body.a();
        }

        @Override public f.e_2 b() {
            // Wrapped once and cached, so every caller of b() shares one running byte count.
            if (bufferedSource == null) {
                bufferedSource = f.l.a(wrapSource(body.b()));
            }
            return bufferedSource;
        }

        private f.r wrapSource(f.r source) {
            return new f.h_2(source) {
                // Running total for this body only. It starts at zero for each response.
                long totalBytesRead = 0;

                @Override public long read(f.c_2 sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read. The final -1 read reports done as true with the total
                    // unchanged.
                    listener.publishProgress(totalBytesRead, body.a(), bytesRead == -1);

                    return bytesRead;
                }
            };
        }
    }

    @Override public void a(Context context, com.bumptech.glide.h_2 builder) {
        this.context = context;
        getComponent().inject(this);
    }

    @Override public void a(Context context, com.bumptech.glide.g_2 glide) {
        // A new client used only for Glide, with the progress interceptor as its one added
        // interceptor.
        r okHttpClient = new r();
        okHttpClient.v().add(interceptor);
        glide.a(com.bumptech.glide.d.c.d_2.class, InputStream.class, new com.bumptech.glide.integration.okhttp.b_2.a_2(okHttpClient));
    }

    private GlideComponent component;

    /**
     * Built on the first call from the AppComponent found through the application context. context
     * must already be set.
     */
    private GlideComponent getComponent() {
        if (component == null) {

            ChimeApplication.AppComponent appComponent = ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class);

            component = ChimeGlideComponent.newBuilder()
                    .appComponent(appComponent)
                    .contextProvider(new ContextProvider())
                    .build();
        }
        return component;
    }

    /**
     * Gives the component the context that the first a() callback saved.
     */
    public class ContextProvider {

        public Context getContext() { return context; }
    }

    public interface GlideComponent extends ChimeApplication.AppComponent {
        void inject(ChimeOkHttpGlideModule target);
    }
}
