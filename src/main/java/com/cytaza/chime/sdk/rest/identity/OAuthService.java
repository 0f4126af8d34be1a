package com.cytaza.chime.sdk.rest.identity;

import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Defines our REST interface using Retrofit conventions. These methods will be implemented by Retrofit and
 * HTTP requests will be executed as they are invoked.
 */
public interface OAuthService {
    /**
     * Request a token for a given user.
     *
     * @param grantType the type of grant used to retrieve the token
     * @param email the user's email address
     * @param redirectUri the redirect URI
     *
     * @return an unexecuted call for requesting a token. To request a token, a request needs
     * to be made against one of the Call.execute() methods.
     * @throws IdentityOAuthException on error
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    IdentityOAuthCallAdapterFactory.IdentityOAuthCall<IdentityOAuthCredential> requestToken(
            @Field("client_id") String client_id,
            @Field("device_id") String device_id,
            @Field("grant_type") String grantType,
            @Field("email") String email,
            @Field("redirect_uri") String redirectUri,
            @Field("code") String code,
            @Field("refresh_token") String refreshToken,
            @Field("scope")String scope,
            @Field("assertion") String assertion)
            throws IdentityOAuthException;

    /**
     * Revoke a refresh token.
     *
     * @param refreshToken the refresh token being revoked
     *
     * @return an unexecuted call for revoking a refresh token. To revoke this refresh token, a request needs
     * to be made against one of the Call.execute() methods.
     * @throws IdentityOAuthException on error
     */
    @FormUrlEncoded
    @POST("oauth2/revoke")
    IdentityOAuthCallAdapterFactory.IdentityOAuthCall<IdentityOAuthCredential> revokeToken(
            @Field("token") String refreshToken)
            throws IdentityOAuthException;
}
