/*
 * Uploads content with an HTTP PUT to a given URL, taking it either from a content Uri through the
 * ContentResolver or from any StreamWriter. The public upload methods all funnel into
 * uploadStreamInternal, which wraps the writer in a ProgressRequestBody, runs the call
 * synchronously on the calling thread with its own OkHttp client, and maps the status code to an
 * exception. When no length is known, the body first writes all content into memory to measure it;
 * otherwise it streams straight from the writer and, if a listener was given, reports bytes
 * through copyStream. LoggingInterceptor logs each request and response at network level.
 */
package com.cytaza.chime.sdk.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.client.RequestException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestForbiddenException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Helper for uploading content to a URL over HTTP.
 */
public class UploadHelper {

    private final ContentResolver contentResolver;

    private final OkHttpClient httpClient;

    public UploadHelper(ContentResolver contentResolver, Logger2 logger) {
        this.contentResolver = contentResolver;
        // Connect, write and read timeouts are 30, 20 and 15 seconds. The logging interceptor is
        // added as a network interceptor, so it sees each request as it goes out on the wire.
        this.httpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .writeTimeout(20000, TimeUnit.MILLISECONDS)
                        .readTimeout(15000, TimeUnit.MILLISECONDS).addNetworkInterceptor(new LoggingInterceptor(logger))
                        .build();
    }

    /**
     * The length is passed as absent, so the body buffers the whole content in memory to learn its
     * size before sending, and no progress is reported.
     */
    public void upload(Uri uri, URL url, String mediaType) throws ChimeSDKException {
        uploadInternal(uri, url, mediaType, Optional.<Long>absent(), Optional.<ProgressListener>absent());
    }

    /**
     * The given length is sent as the body length, and the content streams straight from the Uri
     * with progress reported to listener. Passing -1 counts as unknown, which buffers the content
     * instead and never calls listener.
     */
    public void uploadWithProgress(Uri uri, URL url, String mediaType, long contentLength,
                                   ProgressListener listener) throws ChimeSDKException {
        uploadInternal(uri, url, mediaType, Optional.of(contentLength), Optional.of(listener));
    }

    private void uploadInternal(Uri uri, URL url, String mediaType, Optional<Long> contentLength,
                                Optional<ProgressListener> progressListener) throws ChimeSDKException {
        // Each call gets a new UriStreamWriter because one instance can open its stream only once.
        StreamWriter streamWriter = new UriStreamWriter(contentResolver, uri);
        uploadStreamInternal(streamWriter, url, mediaType, contentLength, progressListener);
    }

    /**
     * Works like upload but for a caller-supplied writer: the length is unknown, so the writer's
     * output is buffered in memory first.
     */
    public void uploadStream(StreamWriter streamWriter, URL url, String mediaType)
            throws ChimeSDKException {
        uploadStreamInternal(streamWriter, url, mediaType, Optional.<Long>absent(),
                Optional.<ProgressListener>absent());
    }

    private void uploadStreamInternal(StreamWriter streamWriter, URL url, String mediaType,
                                      Optional<Long> contentLength, Optional<ProgressListener> progressListener)
            throws ChimeSDKException {
        try {
            ProgressRequestBody body =
                    new ProgressRequestBody(mediaType, streamWriter, contentLength, progressListener);

            Request request = new Request.Builder().url(url).put(body).build();

            // execute runs the call synchronously and blocks the calling thread until the response
            // arrives.
            Response response = httpClient.newCall(request).execute();

            // 403 gets its own exception. Any other code from 200 to 299 returns normally (e.g.
            // 204), while codes such as 404 or 500 raise ChimeSDKRequestFailedException.
            switch (response.code()) {
                case 403:
                    throw new ChimeSDKRequestForbiddenException("File upload failed; URL expired?");

                default:
                    if (response.code() < 200 || 299 < response.code()) {
                        throw new ChimeSDKRequestFailedException(
                                "Got status code " + response.code() + " from upload request");
                    } else {
                        return;
                    }
            }
        } catch (IOException e) {
            // I/O failures from writing the body, including wrapped interruptions and
            // RequestExceptions, reach the caller here. OkHttp pools the connection again even when
            // the body stopped partway (a cancel), so it is closed before it carries another upload.
            httpClient.connectionPool().evictAll();
            throw new ChimeSDKException("I/O error", e);
        }
    }

    /**
     * copy and copyWithProgress only decide whether copyStream gets a listener.
     */
    private static long copy(InputStream input, OutputStream output) throws IOException,
            InterruptedException {
        Optional<ProgressListener> progressListener = Optional.absent();
        return copyStream(input, output, progressListener);
    }

    private static long copyWithProgress(InputStream input, OutputStream output,
                                         ProgressListener progress) throws IOException, InterruptedException {
        Optional<ProgressListener> progressListener = Optional.of(progress);
        return copyStream(input, output, progressListener);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, adding each chunk to count. With a
     * listener, the running total is reported after every chunk, e.g. three full reads report
     * 4096, 8192 and 12288. Null arguments fail at once through checkNotNull with
     * NullPointerException.
     */
    private static long copyStream(InputStream input, OutputStream output, Optional<ProgressListener> progress)
            throws IOException, InterruptedException {
        Preconditions.checkNotNull(input);
        Preconditions.checkNotNull(output);
        Preconditions.checkNotNull(progress);
        final byte buffer[] = new byte[4096];
        long count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
            if (progress.isPresent()) {
                // Flushing before the callback pushes the chunk out of any buffer in output, so
                // the reported count matches what has reached the sink.
                output.flush();
                progress.get().onProgress(count);
            }
        }
        return count;
    }

    /**
     * OkHttp interceptor for logging HTTP requests/responses.
     */
    private static class LoggingInterceptor implements Interceptor {

        private final Logger2 logger;

        private LoggingInterceptor(Logger2 logger) {
            this.logger = logger;
        }

        /**
         * Logs the method, URL and body length of the request, then the status, message and
         * elapsed milliseconds measured around chain.proceed. Headers are logged at debug level.
         */
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            logger.info("HttpUtils", "---> HTTP " + request.method() + " " + request.url().toString());
            logger.debug("HttpUtils", request.headers().toString());
            logger.info("HttpUtils", "END HTTP (" + request.body().contentLength() + "-byte body)");

            long t1 = System.currentTimeMillis();
            Response response = chain.proceed(request);
            long t2 = System.currentTimeMillis();

            logger.info("HttpUtils", "<--- HTTP " + response.code() + " " + response.message() + " ("
                    + Long.toString(t2 - t1) + "ms)");
            logger.debug("HttpUtils", response.headers().toString());

            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            // The body is logged when its length is nonzero, which includes -1 for an unknown
            // length.
            if (contentLength != 0) {
                logger.verbose("HttpUtils", responseBody.string());
            }
            logger.info("HttpUtils", "END HTTP (" + contentLength + "-byte body)");

            return response;
        }
    }

    /**
     * OkHttp request body for sending a stream of data via HTTP.
     */
    private static class ProgressRequestBody extends RequestBody {

        private final MediaType mediaType;

        private final StreamWriter writer;

        private final Optional<ProgressListener> progressListener;

        /**
         * -1 means unknown, the value OkHttp takes as having no fixed length; cacheContent
         * replaces it with the real size.
         */
        private long contentLength;

        /**
         * Set only by cacheContent; when non-null, writeTo sends these bytes instead of calling
         * the writer again.
         */
        private byte[] cachedBytes = null;

        private ProgressRequestBody(String mediaType, StreamWriter writer, Optional<Long> contentLength,
                                    Optional<ProgressListener> progressListener) {
            this.writer = writer;
            this.mediaType = MediaType.parse(mediaType);
            this.contentLength = contentLength.isPresent() ? contentLength.get() : -1;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() throws IOException {
            // Asking for the length is what triggers buffering, so an unknown-length body is
            // written to memory here, before writeTo runs.
            cacheContent();
            return contentLength;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try {
                // Cached bytes are checked first because the writer has already been used to fill
                // them, and a UriStreamWriter cannot be written a second time.
                if (cachedBytes != null) {
                    sink.write(cachedBytes);
                } else if (progressListener.isPresent()) {
                    writer.writeTo(sink.outputStream(), progressListener.get());
                } else {
                    writer.writeTo(sink.outputStream());
                }
            } catch (InterruptedException | RequestException e) {
                // Both checked exceptions become IOException, which is the type
                // uploadStreamInternal catches.
                throw new IOException("Error writing output", e);
            }
        }

        /**
         * When no content length was given, writes the whole content into memory so that its length is known
         * before sending; the buffered bytes are then used by {@link #writeTo(BufferedSink)}.
         */
        private void cacheContent() throws IOException  {
            // A known length skips buffering, and writeTo streams the content instead.
            if (contentLength != -1) {
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                writer.writeTo(stream);
                stream.flush();
                cachedBytes = stream.toByteArray();
                contentLength = cachedBytes.length;
            } catch (RequestException | InterruptedException e) {
                throw new IOException("Error writing output", e);
            } finally {
                stream.close();
            }
        }
    }

    /**
     * A {@link StreamWriter} for {@link android.content.ContentResolver#openInputStream(Uri)}.
     */
    private static class UriStreamWriter implements StreamWriter {

        private final ContentResolver contentResolver;

        private final Uri uri;

        /**
         * Null until openStream runs and never reset afterwards, so a second writeTo on the same
         * instance throws IllegalStateException.
         */
        private InputStream stream;

        private UriStreamWriter(ContentResolver contentResolver, Uri uri) {
            this.contentResolver = contentResolver;
            this.uri = uri;
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException, RequestException, InterruptedException {
            openStream();
            try {
                copy(stream, outputStream);
            } finally {
                stream.close();
            }
        }

        @Override
        public void writeTo(OutputStream outputStream, ProgressListener listener) throws IOException,
                RequestException, InterruptedException {
            openStream();
            try {
                copyWithProgress(stream, outputStream, listener);
            } finally {
                stream.close();
            }
        }

        /**
         * Any exception from openInputStream, such as FileNotFoundException for a missing Uri, is
         * wrapped in RequestException; stream then stays null.
         */
        private void openStream() throws RequestException {
            if (stream != null) {
                throw new IllegalStateException("InputStream already opened.");
            }
            try {
                stream = contentResolver.openInputStream(uri);
            } catch (Exception e) {
                throw new RequestException("Failed to open " + uri, e);
            }
            // openInputStream may return null, and this turns that case into a RequestException as
            // well, instead of a failure later inside copy.
            if (stream == null) {
                throw new RequestException("openInputStream returned null for " + uri);
            }
        }
    }
}
