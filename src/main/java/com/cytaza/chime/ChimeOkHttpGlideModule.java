package com.cytaza.chime;

import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide module that loads images through an OkHttp client which broadcasts the download progress.
 */
public class ChimeOkHttpGlideModule implements com.bumptech.glide.module.GlideModule {
    /**
     * Set in the applyOptions callback. getComponent and ContextProvider read it, so it must be
     * assigned before inject runs.
     */
    private Context context;

    /**
     * Filled by inject in applyOptions. registerComponents adds it to the client, so it is null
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
            // A template Intent. Each update sends its own copy of it with the two extras set.
            intent = new Intent("FULL_SCREEN_IMAGE_DOWNLOAD");
        }

        public void publishProgress(long downloadBytes, long maxBytes, boolean isComplete) {
            try {
                // Percent read, with integer division applied before rounding. For example, 512 of
                // 2048 bytes gives 100 * 512 / 2048 = 25.
                int progress = maxBytes > 0
                        ? com.google.common.primitives.Ints.checkedCast(Math.round((100L * downloadBytes) / maxBytes))
                        : (isComplete ? 100 : 0);

                Intent intent = new Intent(this.intent);
                intent.putExtra("FULL_SCREEN_IMAGE_DOWNLOAD_PROGRESS", progress);
                intent.putExtra("FULL_SCREEN_IMAGE_DOWNLOAD_PROGRESS_DONE", isComplete);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (IllegalArgumentException e) {
                logger.error("ChimeOkHttpGlideModule", "Error converting the bytes read when downloading a full screen image.");
            }
        }
    }

    public static class ProgressInterceptor implements com.squareup.okhttp.Interceptor {
        private ProgressBroadcaster progressListener;

        public ProgressInterceptor(ProgressBroadcaster progressBroadcaster) {
            this.progressListener = progressBroadcaster;
        }

        /**
         * Proceeds with the request as given and replaces only the response body with a counting
         * wrapper.
         */
        @Override public com.squareup.okhttp.Response intercept(com.squareup.okhttp.Interceptor.Chain chain) throws IOException {
            com.squareup.okhttp.Response originalResponse = chain.proceed(chain.request());

            return originalResponse
                    .newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                    .build();
        }
    }

    /**
     * Delegates contentType() and contentLength() to the wrapped body and counts the bytes that
     * pass through its source.
     */
    private static class ProgressResponseBody extends com.squareup.okhttp.ResponseBody {

        private final com.squareup.okhttp.ResponseBody body;
        private final ProgressBroadcaster listener;
        private okio.BufferedSource bufferedSource;

        public ProgressResponseBody(com.squareup.okhttp.ResponseBody responseBody, ProgressBroadcaster progressBroadcaster) {
            this.body = responseBody;
            this.listener = progressBroadcaster;
        }

        @Override public com.squareup.okhttp.MediaType contentType() {
            return body.contentType();
        }

        @Override public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override public okio.BufferedSource source() throws IOException {
            // Wrapped once and cached, so every caller of source() shares one running byte count.
            if (bufferedSource == null) {
                bufferedSource = okio.Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private okio.Source wrapSource(okio.Source source) {
            return new okio.ForwardingSource(source) {
                // Running total for this body only. It starts at zero for each response.
                long totalBytesRead = 0;

                @Override public long read(okio.Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read. The final -1 read reports done as true with the total
                    // unchanged.
                    listener.publishProgress(totalBytesRead, body.contentLength(), bytesRead == -1);

                    return bytesRead;
                }
            };
        }
    }

    @Override public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        this.context = context;
        getComponent().inject(this);
    }

    @Override public void registerComponents(Context context, com.bumptech.glide.Glide glide) {
        // A new client used only for Glide, with the progress interceptor as its one added
        // interceptor.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.interceptors().add(interceptor);
        glide.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new com.bumptech.glide.integration.okhttp.OkHttpUrlLoader.Factory(okHttpClient));
    }

    private GlideComponent component;

    /**
     * Built on the first call from the AppComponent found through the application context. context
     * must already be set.
     */
    private GlideComponent getComponent() {
        if (component == null) {

            ChimeApplication.AppComponent appComponent = ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class);

            component = DaggerGlideComponent.newBuilder()
                    .setComponent(appComponent)
                    .setModule(new ContextProvider())
                    .build();
        }
        return component;
    }

    /**
     * Gives the component the context that the applyOptions callback saved.
     */
    public class ContextProvider {

        public Context getContext() { return context; }
    }

    public interface GlideComponent extends ChimeApplication.AppComponent {
        void inject(ChimeOkHttpGlideModule target);
    }
}
