package com.cytaza.chime.sdk.rest.identity;

import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityAuthException;
import com.cytaza.chime.sdk.models.payloads.identity.LoginPayload;
import com.cytaza.chime.sdk.models.payloads.identity.LoginResponsePayload;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Defines our REST login interface using Retrofit conventions. These methods will be implemented by Retrofit and
 * HTTP requests will be executed as they are invoked.
 */
public interface LoginService {
    /**
     * Log in with the given credentials.
     *
     * @param loginPayload the payload to login with
     * @return an unexecuted call for logging in. To log in with these credentials, a request needs
     * to be made against one of the Call.execute() methods.
     * @throws IdentityAuthException on error
     */
    @POST("auth/login")
    IdentityAuthCallAdapterFactory.IdentityAuthCall<LoginResponsePayload> login(@Body LoginPayload loginPayload) throws IdentityAuthException;
}
