/*
 * Has the shape of an RxJava retryWhen handler. Each error from the failed request becomes either
 * ChimeClient.refreshCredential for that same request, whose emissions signal a retry, or
 * Observable.error, which ends the chain with the original error.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUndeliverableException;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;

import rx.Observable;
import rx.functions.Func1;

/**
 * Retries a retryable request once after an unauthorized or undeliverable error.
 */
public class RetryOnErrorHandler implements Func1<Observable<? extends Throwable>, Observable<?>> {
    /**
     * Counts every error this instance has seen and is never reset. With maxAttempts at 1, the
     * first qualifying error makes attempts 1 and is retried; the second makes it 2 and is passed
     * on. Reusing one instance carries the count over.
     */
    int attempts = 0;
    int maxAttempts = 1;
    private ChimeClient retryStrategy;
    private ChimeRequestMessage request;

    public RetryOnErrorHandler(ChimeRequestMessage request, ChimeClient retryStrategy) {
        this.retryStrategy = retryStrategy;
        this.request = request;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable error) {
                attempts++;

                if (request.isRetryable()) {
                    // Only retry unauthorized or undeliverable errors
                    if ((error instanceof ChimeSDKRequestUnauthorizedException || error instanceof ChimeSDKRequestUndeliverableException) && (attempts <= maxAttempts)) {
                        return retryStrategy.refreshCredential(request, error);
                    }
                }

                // Pass along the rejection
                return Observable.error(error);
            }
        });
    }
}
