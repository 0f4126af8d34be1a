package com.cytaza.chime.sdk.rest.jivew;

import com.google.gson.JsonSyntaxException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseUnparseableException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeBlacklistedException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeMismatchException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeMissingException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeNotWhitelistedException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestFileNotFoundException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestInvalidFileNameException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestNetworkException;
import com.cytaza.chime.sdk.models.JiveWRestErrorResponse;
import com.cytaza.chime.sdk.util.ChimeUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Factory for converting Retrofit's {@link Call} objects into client-specific {@link JiveWRestCall}
 * instances (and thus scoping Retrofit to SDK-specific use cases).
 *
 * JiveW REST Endpoint will define methods within the Retrofit Interfaces like this:
 * &#064;GET("/api")
 * public JiveWRestCall<ChimeRoomListResponse> getRoomList();
 */
public class JiveWRestCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Any return type other than a parameterized JiveWRestCall throws instead of returning null,
     * so this factory should only serve interfaces whose methods all return JiveWRestCall<X>.
     */
    @Override
    public CallAdapter<JiveWRestCall<?>> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != JiveWRestCall.class)
            throw new IllegalArgumentException("Type must be a JiveWRestCall");
        if (!(returnType instanceof ParameterizedType))
            throw new IllegalArgumentException("JiveWRestCall must have generic type (e.g., JiveWRestCall<ResponseBody>)");

        // For JiveWRestCall<? extends Foo> this yields Foo, the type the converter parses a
        // successful body into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        return new CallAdapter() {
            @Override public Type responseType() {
                return responseType;
            }

            @Override
            public Object adapt(Call call) {
                // The raw Call is handed on unchecked; adaptCall binds R to the call's body type.
                return adaptCall(call);
            }

            @SuppressWarnings("unchecked")
            public <R> JiveWRestCall<R> adaptCall(Call<R> call) {
                return new JiveWRestCallImpl<R>(call, retrofit);
            }
        };
    }

    /**
     * execute() hands back Retrofit's Response; a failed response that has an error body is turned
     * into a ChimeSDKException instead.
     */
    public interface JiveWRestCall<T> {
        Response<T> execute() throws ChimeSDKException;
    }

    /**
     * Wrapper for retrofit calls. Its main purpose is to translate JiveW Server REST API errors
     * into Exceptions.
     */
    public static class JiveWRestCallImpl<T> implements JiveWRestCall<T> {
        private final Call<T> call;
        private final Retrofit retrofit;

        JiveWRestCallImpl(Call<T> call, Retrofit retrofit) {
            this.call = call;
            this.retrofit = retrofit;
        }

        /**
         * A success, or a failure without an error body, is returned as is. Any failed response
         * that has an error body ends in an exception.
         */
        @Override public Response<T> execute() throws ChimeSDKException {
            RuntimeException cause; // Holds the cause of error response parsing failure

            try {
                Response<T> response = call.execute();

                // Return immediately if response is a success
                if (response.isSuccess() || null == response.errorBody()) {
                    return response;
                }

                return translateErrorResponse(response);
            }
            catch (IOException e) {
                // Both Internet Connection and Conversion issues should throw IO Exception
                throw new JiveWRestNetworkException(e);
            }
            catch (ClassCastException | JsonSyntaxException e) {
                // These two exceptions can occur when JiveW REST Server returns an unexpected response
                cause = e;
            }

            // Reached only after ClassCastException or JsonSyntaxException was caught; every other path has already
            // returned or thrown.
            throw new ChimeSDKResponseUnparseableException("Received illegal response from server", cause);
        }

        /**
         * Translates a JiveW Server error response into the matching exception.
         */
        private Response<T> translateErrorResponse(Response<T> response) throws IOException, ChimeSDKException {
            // This method always throws: every branch below ends in an exception, so its
            // Response<T> return value is never produced.
            String errorMessage;

            // Keep a copy of the raw error body text, since parsing below consumes the body
            String responseBodyStr = ChimeUtils.peekText(response.errorBody());

            // Parse the response error body and store the message
            JiveWRestErrorResponse errorResponse = (JiveWRestErrorResponse) retrofit.responseBodyConverter(JiveWRestErrorResponse.class,
                    JiveWRestErrorResponse.class.getAnnotations()).convert(response.errorBody());

            // If the error response contains a valid error object, check for the error code
            if (null != errorResponse.error) {
                // The server message is passed to the exception unchanged, with no null check.
                final JiveWRestErrorResponse.ErrorCode errorCode = errorResponse.error.code;
                errorMessage = errorResponse.error.message;

                // At this point, the error message is available, so figure out the error code
                if (null != errorCode) {
                    // Codes without a dedicated exception fall to default and become a plain
                    // JiveWRestException carrying the server message.
                    switch (errorCode) {
                        case UNAUTHORIZED:
                            throw new ChimeSDKRequestUnauthorizedException(errorMessage);
                        case MISSING_CONTENT_TYPE:
                            throw new JiveWRestContentTypeMissingException(errorMessage);
                        case CONTENT_TYPE_MISMATCH:
                            throw new JiveWRestContentTypeMismatchException(errorMessage);
                        case CONTENT_TYPE_ON_BLACK_LIST:
                            throw new JiveWRestContentTypeBlacklistedException(errorMessage);
                        case CONTENT_TYPE_NOT_ON_WHITE_LIST:
                            throw new JiveWRestContentTypeNotWhitelistedException(errorMessage);
                        case INVALID_FILE_NAME:
                            throw new JiveWRestInvalidFileNameException(errorMessage);
                        default:
                            throw new JiveWRestException(errorMessage);
                    }
                }

                // No error code means we need to parse the HTTP status code
                if (404 == response.code()) {
                    throw new JiveWRestFileNotFoundException(errorMessage);
                }
            }

            // JiveW Server REST API returned an unrecognized response.
            // Throw a general error response exception.
            // Covers a missing error object and a code-less error with a non-404 status; the raw
            // error body text becomes the message.
            throw new JiveWRestException(responseBodyStr);
        }
    }
}
