/*
 * Calls ChimeAuthApi and the REST clients directly against a StubServer. A plain Application
 * replaces the app's own Application class, so that class is not created. signIn chains the three
 * identity steps in the order they depend on each other: login sends a code, the code is exchanged
 * for an SSO credential and an lg credential, and the lg access token registers the device. The
 * error test drives each step, and each call adapter factory, into a server error and checks which
 * exception type that error becomes.
 */
package com.cytaza.chime.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthInvalidGrantException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.JiveWRestContentTypeBlacklistedException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityAuthException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthInvalidGrantException;
import com.cytaza.chime.sdk.interceptors.AuthorizationInterceptor;
import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sdk.models.payloads.MuteUnmuteInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.identity.LoginPayload;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.ChimeRestCallAdapterFactory;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.rest.jivew.JiveWRestCallAdapterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.StubServer;

/** The identity and registration calls of ChimeAuthApi, and the server errors of each call adapter family. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChimeAuthApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private ChimeAuthCredential signIn(String email) throws Exception {
        // login must come first, because it makes the server send the code that
        // lastVerificationCode reads. For this address, login asks for a verification code rather
        // than another auth type.
        assertEquals(LoginPayload.AuthType.VERIFICATION_CODE, ChimeAuthApi.login(app, email).getType());
        ChimeAuthApi.OAuthCredentialPair pair =
                ChimeAuthApi.loginWithVerificationCode(app, email, server.lastVerificationCode(email));
        assertEquals("identity.sso", pair.ssoCredential.getScope());
        return ChimeAuthApi.registerDevice(app, pair.lgCredential.getAccessToken());
    }

    @Test
    public void identityLoginTokenExchangeAndDeviceRegistration() throws Exception {
        ChimeAuthCredential credential = signIn("hal.ng@cytaza.com");

        assertEquals(server.userId("hal.ng@cytaza.com"), credential.getChimeUserId());
        assertFalse(credential.getAccessToken().isEmpty());
        // The endpoint returned by device registration is the server's base URL plus /socket.
        assertEquals(server.baseUrl() + "/socket", credential.getChimeEndpoint());
    }

    @Test
    public void serverErrorsMapToTheExceptionOfEachCallAdapter() throws Exception {
        try {
            // The address has no dot after the @, so the identity call adapter turns the server's
            // answer into IdentityAuthException with INVALID_EMAIL_FORMAT.
            ChimeAuthApi.login(app, "hal.ng@cytaza");
            fail("identity auth");
        } catch (IdentityAuthException e) {
            assertEquals(IdentityAuthException.Code.INVALID_EMAIL_FORMAT, e.code);
        }
        // A valid login runs first so that a code exists, and the wrong code below then fails as
        // an invalid grant rather than for some other reason.
        ChimeAuthApi.login(app, "hal.ng@cytaza.com");
        try {
            ChimeAuthApi.loginWithVerificationCode(app, "hal.ng@cytaza.com", "WRONG");
            fail("identity oauth");
        } catch (IdentityOAuthInvalidGrantException expected) {
        }
        try {
            ChimeAuthApi.registerDevice(app, "unknown-token");
            fail("chime auth");
        } catch (ChimeAuthInvalidGrantException expected) {
        }

        // A mutable holder lets the test swap the token later and see clear() set it to null.
        final String[] token = {"unknown-token"};
        TokenProvider tokens = new TokenProvider() {
            @Override
            public String getToken() {
                return token[0];
            }

            @Override
            public void clear() {
                token[0] = null;
            }
        };
        MuteUnmuteInteractionRequestPayload mute = new MuteUnmuteInteractionRequestPayload();
        mute.room = "room-1";
        try {
            retrofit(server.baseUrl() + "/chat/", tokens, new ChimeRestCallAdapterFactory(tokens))
                    .create(ChatApi.class).muteChat("room-1", mute).execute();
            fail("chime rest");
        } catch (ChimeSDKRequestUnauthorizedException expected) {
            // The Chime call adapter was given this same TokenProvider, and it cleared the token
            // on the unauthorized answer.
            assertNull(token[0]);
        }

        // A real access token gets the request past authorization, so the refusal comes from the
        // content type of setup.apk.
        token[0] = signIn("hal.ng@cytaza.com").getAccessToken();
        try {
            retrofit(server.baseUrl() + "/files/", tokens, new JiveWRestCallAdapterFactory())
                    .create(FileService.class).generateUploadUrl("room-1", "setup.apk").execute();
            fail("jive-w rest");
        } catch (JiveWRestContentTypeBlacklistedException expected) {
        }
    }

    /** A client as the app's modules build it, with the given call adapter. */
    private static Retrofit retrofit(String baseUrl, TokenProvider tokens, retrofit2.CallAdapter.Factory adapters) {
        // Retrofit requires baseUrl to end with a slash, which is why callers pass /chat/ and
        // /files/. The interceptor gets the same provider the test mutates through token[0].
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getInstance().getGson()))
                .addCallAdapterFactory(adapters)
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().addInterceptor(new AuthorizationInterceptor(tokens)).build())
                .build();
    }
}
