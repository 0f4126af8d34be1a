/*
 * Declares the registration and unregistration endpoints. Both return ChimeAuthCall, whose execute
 * maps auth error bodies to ChimeAuthException subtypes.
 */
package com.cytaza.chime.sdk.rest.auth;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthException;
import com.cytaza.chime.sdk.models.payloads.RegistrationPayload;
import com.cytaza.chime.sdk.models.payloads.UnRegistrationPayload;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApi {
    /**
     * On success the body is decoded into a ChimeAuthCredential through the Gson converter that
     * RetrofitProvider configures.
     */
    @POST("register")
    ChimeAuthCallAdapterFactory.ChimeAuthCall<ChimeAuthCredential> register(@Body RegistrationPayload payload) throws ChimeAuthException;

    /**
     * The reply is kept as a raw ResponseBody because no typed result is decoded.
     */
    @POST("unregister")
    ChimeAuthCallAdapterFactory.ChimeAuthCall<ResponseBody> unregister(@Body UnRegistrationPayload payload) throws ChimeAuthException;
}
