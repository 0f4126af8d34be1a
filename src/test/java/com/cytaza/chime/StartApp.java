package com.cytaza.chime;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app under Robolectric as Android would (AppHost does the
 * host's part), prints the visible texts of each screen and saves a screenshot of the last one.
 * Not one of the tests: run it by name (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.printScreens = true;
        Activity shown = host.launch();
        if (shown != null) {
            host.print(shown);
            System.out.println("Screenshot of the last screen: " + AppHost.screenshot(shown));
        }
    }
}
