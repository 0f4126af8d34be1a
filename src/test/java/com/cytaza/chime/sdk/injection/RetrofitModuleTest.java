/*
 * Checks, against a local MockWebServer, the requests sent through the Retrofit instances that
 * RetrofitModule builds. The chat client is expected to send a bearer token from the
 * TokenProvider, a Version of 1, a Timestamp and a correlation id, under paths starting with
 * /chat. The service client, built with the same provider, uses /api and sends no Timestamp. The
 * token field is shared state that the anonymous provider reads, so a test that sets it to null
 * before building a client makes the provider return null.
 */
package com.cytaza.chime.sdk.injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sdk.models.payloads.MuteUnmuteInteractionRequestPayload;
import com.cytaza.chime.sdk.rest.ChatApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;

/** Every REST call of the chat jobs goes through the client that RetrofitModule builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitModuleTest {
    private final MockWebServer server = new MockWebServer();
    private String token = "abc";
    /**
     * getToken returns the mutable token field rather than a captured value, so a test can change
     * what is sent by assigning the field; clear sets it to null.
     */
    private final TokenProvider tokens = new TokenProvider() {
        @Override
        public String getToken() {
            return token;
        }

        @Override
        public void clear() {
            token = null;
        }
    };

    @Before
    public void startServer() throws Exception {
        // the port of the chime_rest_chat_endpoint string
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
    }

    @After
    public void stopServer() throws Exception {
        // Shutting down after each test frees the fixed port so the next test's start can bind it
        // again.
        server.shutdown();
    }

    @Test
    public void chatClientSendsBearerTokenTimestampAndVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogSettings logSettings = new LogSettings(PreferenceManager.getDefaultSharedPreferences(app), app);
        Retrofit retrofit = new RetrofitModule().createChatRetrofit(app, logSettings, tokens);
        // The response is queued before execute because MockWebServer answers requests from its
        // queue in order.
        server.enqueue(new MockResponse().setResponseCode(200).setBody("{}"));
        MuteUnmuteInteractionRequestPayload payload = new MuteUnmuteInteractionRequestPayload();
        payload.room = "room-1";

        // execute runs synchronously, so the request is already recorded when takeRequest reads
        // it.
        retrofit.create(ChatApi.class).muteChat("room-1", payload).execute();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The same ChatApi method gives /chat/chat-mute/room-1 here and /api/chat-mute/room-2 in
        // the next test, so the prefix comes from the base URL each factory method sets.
        assertEquals("/chat/chat-mute/room-1", request.getPath());
        assertEquals("Bearer abc", request.getHeader("Authorization"));
        assertEquals("1", request.getHeader("Version"));
        assertNotNull(request.getHeader("Timestamp"));
        assertNotNull(request.getHeader("X-Correlation-Id"));
        // The payload's room field is expected in the serialized JSON body.
        assertTrue(request.getBody().readUtf8().contains("room-1"));
    }

    @Test
    public void noTokenSendsNoAuthorizationAndServiceClientNoTimestamp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogSettings logSettings = new LogSettings(PreferenceManager.getDefaultSharedPreferences(app), app);
        // With a null token the client is expected to leave out the Authorization header entirely.
        token = null;
        Retrofit retrofit = new RetrofitModule().createServiceRetrofit(app, logSettings, tokens);
        server.enqueue(new MockResponse().setResponseCode(200).setBody("{}"));

        retrofit.create(ChatApi.class).muteChat("room-2", new MuteUnmuteInteractionRequestPayload()).execute();

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/chat-mute/room-2", request.getPath());
        assertNull(request.getHeader("Authorization"));
        assertNull(request.getHeader("Timestamp"));
    }
}
