package com.cytaza.chime.sdk.models.response;

import com.google.common.base.Strings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.util.DateFormatter;

import java.text.ParseException;
import java.util.Date;

import retrofit2.Response;

/**
 * Represents the response from the REST interaction against Chime services. This class expands on normal REST API response content by providing
 * access to metadata ubiquitous in Chime response payloads.
 *
 * @param <T> Response payload type for the interaction.
 */
public class RESTInteractionResponse<T> {

    /**
     * Header read by timestamp() and parsed by DateFormatter.
     */
    protected static final String HEADER_RESPONSE_TIMESTAMP = "Timestamp";

    private final Logger2 logger;

    protected final Response<T> response;

    private static final String TAG = "RESTInteractionResponse";

    private final DateFormatter iso8601DateFormatUtils = new DateFormatter();

    public RESTInteractionResponse(Response<T> response, Logger2 logger) {
        this.response = response;
        this.logger = logger;
    }

    /**
     * Get the response timestamp (if available).
     *
     * @return the response timestamp or null if it is unavailable.
     */
    public Date timestamp() {
        try {
            // A missing response, headers or header leaves the result null.
            if (response != null && response.headers() != null) {
                String timestamp = response.headers().get(HEADER_RESPONSE_TIMESTAMP);
                // skip parsing when the header is null or empty
                if (!Strings.isNullOrEmpty(timestamp)) {
                    return iso8601DateFormatUtils.parse(timestamp);
                }
            }
        } catch (ParseException ex) {
            // Parse failures are logged and yield null instead of propagating.
            logger.warning(TAG, "Invalid timestamp in response: " + response.headers().get(HEADER_RESPONSE_TIMESTAMP), ex);
        }
        return null;
    }

    /**
     * Get the response payload.
     *
     * @return the response payload.
     */
    public T responsePayload() {
        // Retrofit leaves body() null for unsuccessful responses, so callers get null then.
        return response.body();
    }

}
