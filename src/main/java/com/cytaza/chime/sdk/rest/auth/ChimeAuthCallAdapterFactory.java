/*
 * Adapts Retrofit calls whose methods return ChimeAuthCall<T> into ChimeAuthCallImpl objects that
 * run the request synchronously. On a failed response, ChimeAuthCallImpl decodes the error body as
 * AuthErrorResponsePayload and looks up the runtime class of the result in a static table. It then
 * builds the matching ChimeAuthException through reflection. Anything not in the table becomes
 * ChimeAuthRequestFailureException carrying the raw error text.
 */
package com.cytaza.chime.sdk.rest.auth;

import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthClientVersionInvalidException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthInvalidEmailException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthInvalidGrantException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthRequestFailureException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthServerErrorException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthUserDeactivatedException;
import com.cytaza.chime.sdk.models.payloads.AuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.BlacklistedEmailErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.DeactivatedUserEmailResponsePayload;
import com.cytaza.chime.sdk.models.payloads.InvalidEmailErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.InvalidGrantErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.ServerErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.UnsupportedClientErrorResponsePayload;
import com.cytaza.chime.sdk.util.ChimeUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChimeAuthCallAdapterFactory extends CallAdapter.Factory {
    // Map of all the expected exceptional conditions during auth call
    private static final Map<Class<? extends AuthErrorResponsePayload>, Class<? extends ChimeAuthException>> exceptionMappings = new HashMap<Class<? extends AuthErrorResponsePayload>, Class<? extends ChimeAuthException>>() {{
        // Lookups use the exact runtime class, so a plain AuthErrorResponsePayload or an unlisted
        // subclass falls through to ChimeAuthRequestFailureException. Blacklisted and invalid
        // emails share one exception.
        put(BlacklistedEmailErrorResponsePayload.class, ChimeAuthInvalidEmailException.class);
        put(InvalidEmailErrorResponsePayload.class, ChimeAuthInvalidEmailException.class);
        put(UnsupportedClientErrorResponsePayload.class, ChimeAuthClientVersionInvalidException.class);
        put(DeactivatedUserEmailResponsePayload.class, ChimeAuthUserDeactivatedException.class);
        put(ServerErrorResponsePayload.class, ChimeAuthServerErrorException.class);
        put(InvalidGrantErrorResponsePayload.class, ChimeAuthInvalidGrantException.class);
    }};

    /**
     * As in the REST factory, any return type other than ChimeAuthCall throws
     * IllegalArgumentException rather than being left to another factory.
     */
    @Override
    public CallAdapter<?> get(Type type, Annotation[] annotations, final Retrofit retrofit) {
        if (getRawType(type) != ChimeAuthCall.class) {
            throw new IllegalArgumentException("Type must be a ChimeAuthCall");
        }

        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ChimeAuthCall must have generic type (e.g., ChimeAuthCall<ResponseBody>)");
        }

        // For ChimeAuthCall<ChimeAuthCredential> this yields ChimeAuthCredential, which becomes
        // the converter target for success bodies.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);

        return new CallAdapter<ChimeAuthCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ChimeAuthCall<?> adapt(Call call) {
                return newCall(call);
            }

            public <R> ChimeAuthCall<R> newCall(Call<R> call) {
                return new ChimeAuthCallImpl<>(call, retrofit);
            }
        };
    }

    public interface ChimeAuthCall<T> {
        Response<T> execute() throws ChimeAuthException;
    }

    /**
     * Executes once, synchronously, on the calling thread. Unlike RestCallImpl, it holds no token
     * provider, so failures clear no state.
     */
    public static class ChimeAuthCallImpl<T> implements ChimeAuthCall<T> {
        private final Call<T> call;
        private final Retrofit retrofit;

        public ChimeAuthCallImpl(Call<T> call, Retrofit retrofit) {
            this.call = call;
            this.retrofit = retrofit;
        }

        @Override
        public Response<T> execute() throws ChimeAuthException {
            try {
                Response<T> response = call.execute();
                if (!response.isSuccess() && response.errorBody() != null) {
                    // The raw text is captured before convert reads the body, so it is still
                    // available for the fallback exception message.
                    String errorText = ChimeUtils.peekText(response.errorBody());
                    AuthErrorResponsePayload authErrorResponsePayload = (AuthErrorResponsePayload) retrofit.responseBodyConverter(
                            AuthErrorResponsePayload.class, AuthErrorResponsePayload.class.getAnnotations()).convert(response.errorBody());
                    int statusCode = response.code();

                    // for status codes of 400 and above (error codes)
                    if (statusCode >= 400 && authErrorResponsePayload != null && exceptionMappings.containsKey(authErrorResponsePayload.getClass())) {
                        Class<? extends ChimeAuthException> exceptionClass = exceptionMappings.get(authErrorResponsePayload.getClass());
                        // Each mapped exception class must have a public constructor taking
                        // AuthErrorResponsePayload; otherwise NoSuchMethodException is thrown and
                        // caught below.
                        Constructor<? extends ChimeAuthException> exceptionConstructor = exceptionClass.getConstructor(AuthErrorResponsePayload.class);
                        // If the constructor itself throws, reflection reports
                        // InvocationTargetException, which is caught below and wrapped.
                        throw exceptionConstructor.newInstance(authErrorResponsePayload);
                    } else {
                        throw new ChimeAuthRequestFailureException(errorText);
                    }
                }
                return response;
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException| InvocationTargetException | IOException e) {
                throw new ChimeAuthRequestFailureException(e);
            }
        }
    }
}
