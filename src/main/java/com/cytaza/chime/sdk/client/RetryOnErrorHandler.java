package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUndeliverableException;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;

/**
 * Retries a retryable request once after an unauthorized or undeliverable error.
 */
public class RetryOnErrorHandler implements h.b.e_2<h.b_2<? extends Throwable>, h.b_2<?>> {
    int attempts = 0;
    /**
     * At most this many errors per handler instance can trigger a credential refresh.
     */
    int maxAttempts = 1;
    private ChimeClient retryStrategy;
    private ChimeRequestMessage request;

    public RetryOnErrorHandler(ChimeRequestMessage request, ChimeClient retryStrategy) {
        this.retryStrategy = retryStrategy;
        this.request = request;
    }

    @Override
    public h.b_2<?> a(h.b_2<? extends Throwable> errors) {
        return errors.b(new h.b.e_2<Throwable, h.b_2<?>>() {
            @Override
            public h.b_2<?> a(Throwable error) {
                // Counted for every error, retryable or not. With maxAttempts at 1, only the first
                // error seen can lead to a refresh.
                attempts++;

                if (request.isRetryable()) {
                    // Only retry unauthorized or undeliverable errors
                    if ((error instanceof ChimeSDKRequestUnauthorizedException || error instanceof ChimeSDKRequestUndeliverableException) && (attempts <= maxAttempts)) {
                        // Hands the original request and the error to the client's credential
                        // refresh.
                        return retryStrategy.refreshCredential(request, error);
                    }
                }

                // Pass along the rejection
                return h.b_2.a(error);
            }
        });
    }
}
