package com.cytaza.chime.sdk.rest.identity;

import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityAuthException;
import com.cytaza.chime.sdk.models.payloads.identity.IdentityAuthErrorResponsePayload;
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
 * Factory for converting Retrofit's {@link Call} objects into client-specific {@link IdentityAuthCall}
 * instances (and thus scoping Retrofit to SDK-specific use cases). This class is designed to be
 * instantiated only by {@link com.cytaza.chime.sdk.rest.identity.ApiClient}.
 *
 * Identity Auth Registration Service will define methods within the Retrofit Interfaces like this:
 * &#064;POST("/api/reg")
 * public IdentityAuthCall<LicenseResponsePayload> getLicense();
 */
public class IdentityAuthCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Any return type other than a parameterized IdentityAuthCall throws instead of returning
     * null, so only interfaces returning IdentityAuthCall<X> should use this factory.
     */
    @Override
    public CallAdapter<IdentityAuthCall<?>> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != IdentityAuthCall.class)
            throw new IllegalArgumentException("Type must be a IdentityAuthCall");
        if (!(returnType instanceof ParameterizedType))
            throw new IllegalArgumentException("IdentityAuthCall must have generic type (e.g., IdentityAuthCall<ResponseBody>)");

        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        return new CallAdapter() {
            @Override public Type responseType() {
                return responseType;
            }

            @Override
            public Object adapt(Call call) {
                return adaptCall(call);
            }

            @SuppressWarnings("unchecked")
            public <R> IdentityAuthCall<R> adaptCall(Call<R> call) {
                return new IdentityAuthCallImpl<R>(call, retrofit);
            }
        };
    }

    /**
     * Returns Retrofit's Response; a failed response that has an error body is turned into
     * IdentityAuthException.
     */
    public interface IdentityAuthCall<T> {
        Response<T> execute() throws IdentityAuthException;
    }

    /**
     * Wrapper for retrofit calls. Its main purpose is to translate Identity Server REST API errors
     * into Exceptions.
     */
    public static class IdentityAuthCallImpl<T> implements IdentityAuthCall<T> {
        private final Call<T> call;
        private final Retrofit retrofit;

        IdentityAuthCallImpl(Call<T> call, Retrofit retrofit) {
            this.call = call;
            this.retrofit = retrofit;
        }

        @Override
        public Response<T> execute() throws IdentityAuthException {
            try {
                Response<T> response = call.execute();

                // Return immediately if response is a success
                if (response.isSuccess() || null == response.errorBody()) {
                    return response;
                }

                // Copy the raw error body text before the converter consumes it.
                String errorBodyText = ChimeUtils.peekText(response.errorBody());

                // Only IOException is caught below, so a runtime exception from this converter or
                // cast propagates to the caller.
                IdentityAuthErrorResponsePayload identityAuthErrorResponsePayload = (IdentityAuthErrorResponsePayload) retrofit.responseBodyConverter(
                                IdentityAuthErrorResponsePayload.class,
                                IdentityAuthErrorResponsePayload.class.getAnnotations()).convert(response.errorBody());

                // The structured error is used only for status 400 or above with a non-null error
                // object. Its code goes through Code.forValue, and no cause is attached.
                if (response.code() >= 400 && null != identityAuthErrorResponsePayload && null != identityAuthErrorResponsePayload.error) {
                    IdentityAuthException.Code code = IdentityAuthException.Code.forValue(identityAuthErrorResponsePayload.error.code);
                    throw new IdentityAuthException(code, identityAuthErrorResponsePayload.error.message, null);
                }

                // Any other failed response, such as a status below 400 or a payload without an
                // error object, reports the raw body text.
                throw new IdentityAuthException(errorBodyText);
            }
            catch (IOException e) {
                // Transport failures and IOExceptions from reading the error body are wrapped in
                // the same exception type.
                throw new IdentityAuthException(e);
            }
        }
    }
}
