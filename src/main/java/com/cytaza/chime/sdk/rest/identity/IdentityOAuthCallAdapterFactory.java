/*
 * Adapts Retrofit service methods declared as IdentityOAuthCall<T> into wrappers that run the
 * request synchronously and turn failed responses into exceptions. Retrofit asks get for an
 * adapter for each service method. The adapter wraps each Call together with the Retrofit
 * instance, whose converter the wrapper reuses to parse the error body. The static
 * exceptionByPayload table decides which exception class a parsed error payload maps to.
 */
package com.cytaza.chime.sdk.rest.identity;

import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthAccessDeniedException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthErrorException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthInvalidGrantException;
import com.cytaza.chime.sdk.models.payloads.identity.AccessDeniedResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.IdentityOAuthErrorResponsePayload;
import com.cytaza.chime.sdk.models.payloads.identity.InvalidGrantErrorResponsePayload;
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

/**
 * Factory for converting Retrofit's {@link Call} objects into client-specific {@link com.cytaza.chime.sdk.rest.identity.IdentityOAuthCallAdapterFactory.IdentityOAuthCall}
 * instances (and thus scoping Retrofit to SDK-specific use cases). This class is designed to be
 * instantiated only by {@link com.cytaza.chime.sdk.rest.identity.ApiClient}.
 *
 * Identity OAuth Service will define methods within the Retrofit Interfaces like this:
 * &#064;POST("/oauth2/token")
 * public IdentityOAuthCall<IdentityOAuthCredential> getToken();
 */
public class IdentityOAuthCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Any return type other than a parameterized IdentityOAuthCall is rejected with
     * IllegalArgumentException rather than passed on to another factory.
     */
    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != IdentityOAuthCall.class)
            throw new IllegalArgumentException("Type must be a IdentityOAuthCall");
        if (!(returnType instanceof ParameterizedType))
            throw new IllegalArgumentException("IdentityOAuthCall must have generic type (e.g., IdentityOAuthCall<ResponseBody>)");

        // The first type argument becomes the body type Retrofit converts on success; for
        // IdentityOAuthCall<IdentityOAuthCredential> it is IdentityOAuthCredential.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        return new CallAdapter() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Object adapt(Call call) {
                return adaptCall(call);
            }

            @SuppressWarnings("unchecked")
            public <R> IdentityOAuthCall<R> adaptCall(Call<R> call) {
                // Passing the Retrofit instance lets the wrapper reuse its configured converter
                // for error bodies.
                return new IdentityOAuthCallImpl<R>(call, retrofit);
            }
        };
    }

    public interface IdentityOAuthCall<T> {
        Response<T> execute() throws IdentityOAuthException;
    }

    /**
     * Wrapper for retrofit calls that translates Identity OAuth error responses into Exceptions.
     */
    public static class IdentityOAuthCallImpl<T> implements IdentityOAuthCall<T> {
        private final Call<T> call;
        private final Retrofit retrofit;

        IdentityOAuthCallImpl(Call<T> call, Retrofit retrofit) {
            this.call = call;
            this.retrofit = retrofit;
        }

        @Override
        public Response<T> execute() throws IdentityOAuthException {
            try {
                Response<T> response = call.execute();

                // Return immediately if response is a success
                if (response.isSuccess() || null == response.errorBody()) {
                    // A failed response with no error body is also returned here, without an
                    // exception.
                    return response;
                }

                // Buffer the whole error body and keep a copy of its text before the converter reads it.
                String errorBodyText = ChimeUtils.peekText(response.errorBody());

                IdentityOAuthErrorResponsePayload identityOAuthErrorResponsePayload = (IdentityOAuthErrorResponsePayload) retrofit.responseBodyConverter(
                        IdentityOAuthErrorResponsePayload.class,
                        IdentityOAuthErrorResponsePayload.class.getAnnotations()).convert(response.errorBody());

                // The exception type is chosen by the exact runtime class of the parsed payload,
                // and only for status 400 or higher. For example, an
                // InvalidGrantErrorResponsePayload on a 400 leads to
                // IdentityOAuthInvalidGrantException, while a payload of a class not in the table
                // falls through to the raw-text exception.
                if (response.code() >= 400 && null != identityOAuthErrorResponsePayload && exceptionByPayload.containsKey(identityOAuthErrorResponsePayload.getClass())) {
                    Class<? extends IdentityOAuthErrorException> type = exceptionByPayload.get(identityOAuthErrorResponsePayload.getClass());
                    // getConstructor finds public constructors only, so each mapped exception
                    // class needs a public constructor taking a single String. Otherwise the
                    // resulting NoSuchMethodException is wrapped by the catch below.
                    Constructor<? extends IdentityOAuthErrorException> constructor = type.getConstructor(new Class[]{String.class});
                    throw constructor.newInstance(identityOAuthErrorResponsePayload.errorDescription);
                }

                // Carries the raw error body text copied before conversion, since the parsed
                // payload matched no known error.
                throw new IdentityOAuthException(errorBodyText);
            }
            catch (NoSuchMethodException | InstantiationException | IllegalAccessException |
                    InvocationTargetException | IOException e) {
                // Reflection failures, including an exception thrown by the mapped constructor,
                // and I/O or conversion errors all become IdentityOAuthErrorException.
                throw new IdentityOAuthErrorException(e);
            }
        }
    }

    /**
     * Filled once at class initialization and only read afterwards. Any exception class added here
     * must have a public String constructor.
     */
    private static final Map<Class<? extends IdentityOAuthErrorResponsePayload>, Class<? extends IdentityOAuthErrorException>> exceptionByPayload =
            new HashMap<Class<? extends IdentityOAuthErrorResponsePayload>, Class<? extends IdentityOAuthErrorException>>() {{
                put(AccessDeniedResponsePayload.class, IdentityOAuthAccessDeniedException.class);
                put(InvalidGrantErrorResponsePayload.class, IdentityOAuthInvalidGrantException.class);
            }};
}
