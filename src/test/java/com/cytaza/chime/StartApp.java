package com.cytaza.chime;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command: starts the app under Robolectric as Android would (AppHost does the
 * host's part), prints the visible texts of each screen and saves a screenshot of the last one.
 * With -Dchime.email=ADDRESS it also starts the stand-in server in this process and signs that
 * user in, as a person would: e-mail, the code the server mails, the profile, the main screen.
 * Not one of the tests: run it by name (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.printScreens = true;
        String email = System.getProperty("chime.email");
        StubServer server = email == null ? null : new StubServer().start(StubServer.DEFAULT_PORT);
        try {
            Activity shown = host.launch();
            if (email != null) {
                shown = host.signIn(server, email, System.getProperty("chime.given", "Ann"),
                        System.getProperty("chime.family", "Lee"));
            }
            if (shown != null) {
                host.print(shown);
                System.out.println("Screenshot of the last screen: " + AppHost.screenshot(shown));
            }
        } finally {
            if (server != null) {
                server.shutdown();
            }
        }
    }
}
