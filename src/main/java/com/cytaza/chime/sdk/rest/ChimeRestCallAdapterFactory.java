/*
 * Adapts Retrofit calls whose methods return ChimeRestCall<T> into RestCallImpl objects that run
 * the request synchronously. Failed responses are mapped to typed SDK exceptions. get captures the
 * response type, and adapt wraps each Retrofit Call together with the shared Retrofit and
 * TokenProvider. On a failed response, executeAndParse decodes the error body as
 * ChimeRestErrorResponse and picks an exception from its errorType. execute then clears the token
 * provider whenever that exception is ChimeSDKRequestUnauthorizedException.
 */
package com.cytaza.chime.sdk.rest;

import com.google.gson.JsonSyntaxException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKChatPartnerDeactivatedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKParticipantLimitException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseUnparseableException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKServiceConflictException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKServiceErrorException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKUnsupportedClientException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiBadRequestException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiNetworkException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiResourceNotFoundException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiUserNotInRoomException;
import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sdk.models.ChimeRestErrorResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChimeRestCallAdapterFactory extends CallAdapter.Factory {
    /**
     * One provider is shared by every call this factory creates, so clearing it after an
     * unauthorized response affects all later calls.
     */
    private final TokenProvider tokenProvider;

    public ChimeRestCallAdapterFactory(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    /**
     * Gives Retrofit the response type it uses to choose a body converter, plus an adapter that
     * wraps each Call in a RestCallImpl.
     */
    @Override
    public CallAdapter<ChimeRestCall<?>> get(Type type, Annotation[] annotations, final Retrofit retrofit) {
        // This throws instead of returning null, so a Retrofit instance using this factory cannot
        // serve methods with other return types.
        if (getRawType(type) != ChimeRestCall.class) {
            throw new IllegalArgumentException("Type must be a ChimeRestCall");
        }

        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ChimeRestCall must have generic type (e.g., ChimeRestCall<ResponseBody>)");
        }

        // For ChimeRestCall<VidyoRoomResponse> this yields VidyoRoomResponse, the type the success
        // body is converted into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);

        return new CallAdapter<ChimeRestCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ChimeRestCall<?> adapt(Call call) {
                return newCall(call);
            }

            // A generic helper that keeps the call's type parameter R through to the RestCallImpl.
            public <R> ChimeRestCall<R> newCall(Call<R> call) {
                return new RestCallImpl<>(call, retrofit, tokenProvider);
            }
        };
    }

    /**
     * The synchronous call type returned by the REST API interfaces. It declares ChimeSDKException
     * so that callers handle all mapped errors through a single base type.
     */
    public interface ChimeRestCall<T> {
        Response<T> execute() throws ChimeSDKException;
    }

    /**
     * Runs one request on the calling thread and owns its Retrofit Call. Retrofit's Call can be
     * executed only once, so each RestCallImpl is single-use.
     */
    public static class RestCallImpl<T> implements ChimeRestCall<T> {
        private final Call<T> call;
        private final Retrofit retrofit;
        private final TokenProvider session;

        RestCallImpl(Call<T> call, Retrofit retrofit, TokenProvider session) {
            this.call = call;
            this.retrofit = retrofit;
            this.session = session;
        }

        /**
         * Handles token cleanup only; all status and error-body interpretation happens in
         * executeAndParse.
         */
        @Override
        public Response<T> execute() throws ChimeSDKException {
            try {
                return executeAndParse();
            } catch (ChimeSDKRequestUnauthorizedException e) {
                // an unauthorized response invalidates the stored token
                session.clear();
                throw e;
            }
        }

        /**
         * Returns the Retrofit response unchanged on success. It also returns it unchanged when a
         * failed response has no error body, so callers may still receive a non-success response.
         */
        protected Response<T> executeAndParse() throws ChimeSDKUnsupportedClientException, ChimeSDKRequestUnauthorizedException,
                ChimeSDKServiceErrorException, ChimeRestApiException, ChimeSDKResponseUnparseableException {
            try {
                Response<T> response = call.execute();
                // The error body is decoded only when the status is not successful and a body
                // exists.
                if (!response.isSuccess() && response.errorBody() != null) {
                    // The converter is asked for ChimeRestErrorResponse. A body that is not valid
                    // JSON raises JsonSyntaxException and a converter result of the wrong type
                    // raises ClassCastException; both are reported below as
                    // ChimeSDKResponseUnparseableException.
                    ChimeRestErrorResponse errorResponse = (ChimeRestErrorResponse) retrofit.responseBodyConverter(
                            ChimeRestErrorResponse.class, ChimeRestErrorResponse.class.getAnnotations()).convert(response.errorBody());
                    // A null errorType skips the switch and ends at the generic
                    // ChimeRestApiException.
                    if (errorResponse.errorType != null) {
                        // MISSING_INVALID_TOKEN, DEACTIVATED_USER and EXPIRED_TOKEN all throw
                        // ChimeSDKRequestUnauthorizedException, which triggers the token clearing
                        // in execute. For example, a failed response whose body has errorType
                        // NOT_FOUND and description "x" throws
                        // ChimeRestApiResourceNotFoundException("x").
                        switch (errorResponse.errorType) {
                            case INVALID_REQUEST:
                                throw new ChimeRestApiBadRequestException(errorResponse.description);
                            case MISSING_INVALID_TOKEN:
                            case DEACTIVATED_USER:
                                throw new ChimeSDKRequestUnauthorizedException(errorResponse.description);
                            case NOT_FOUND:
                                throw new ChimeRestApiResourceNotFoundException(errorResponse.description);
                            case USERS_NOT_IN_ROOM:
                                throw new ChimeRestApiUserNotInRoomException(errorResponse.description);
                            case EXPIRED_TOKEN:
                                throw new ChimeSDKRequestUnauthorizedException(errorResponse.description);
                            case DEPRECATED_CLIENT:
                                throw new ChimeSDKUnsupportedClientException(errorResponse.description);
                            case UNSUPPORTED_CLIENT:
                                throw new ChimeSDKUnsupportedClientException(errorResponse.description);
                            case PARTNER_DEACTIVATED:
                                throw new ChimeSDKChatPartnerDeactivatedException(errorResponse.description, errorResponse.description);
                            case PARTICIPANT_LIMIT:
                                throw new ChimeSDKParticipantLimitException(errorResponse.description, errorResponse.description);
                            case SERVER_ERROR:
                                throw new ChimeSDKServiceErrorException(errorResponse.description, errorResponse.description);
                            case CONFLICT:
                                throw new ChimeSDKServiceConflictException(errorResponse.description, errorResponse.description);
                            case UNAUTHORIZED:
                                throw new ChimeRestApiUnauthorizedException(errorResponse.description);
                        }
                    }
                    // Reached for a null errorType or any enum value without a case, so every
                    // failure that has a body ends in some exception.
                    throw new ChimeRestApiException(errorResponse.description);
                }
                return response;
            } catch (ClassCastException | JsonSyntaxException e) {
                throw new ChimeSDKResponseUnparseableException("Received illegal response from server", e);
            } catch (IOException e) {
                // An IOException from sending the request or from reading the error body is
                // wrapped as a network exception.
                throw new ChimeRestApiNetworkException(e);
            }
        }
    }
}
