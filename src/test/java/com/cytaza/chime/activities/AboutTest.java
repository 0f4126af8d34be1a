/*
 * Signs a user in against a local server, opens About from the navigation drawer, and checks that
 * the Terms and FAQ buttons each land in WebViewActivity loading the URL held in the matching
 * AboutLink string resource. The FAQ case runs with no browser registered, so it too resolves to
 * the app's web view.
 */
package com.cytaza.chime.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.cytaza.chime.AboutLink;
import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** About from the drawer; Terms in the app's web view, FAQ there too when no browser is installed. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * A new server per test, started before and shut down after each one.
     */
    private StubServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        // Ends the app's process before the server goes away.
        host.endProcess();
        server.shutdown();
    }

    private String shownUrl(Activity top) {
        // Asserting the class first makes a wrong screen fail as a class mismatch rather than as a
        // missing view.
        assertEquals(WebViewActivity.class, top.getClass());
        return shadowOf((WebView) top.findViewById(R.id.activity_web_view)).getLastLoadedUrl();
    }

    @Test
    public void aboutOpensTermsAndFaqInTheWebView() throws Exception {
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        Activity main = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        ((NavigationView) main.findViewById(R.id.main_activity_nav_view)).getMenu()
                .performIdentifierAction(R.id.main_activity_action_about, 0);
        // The activity that settle returns is taken as the one now on top.
        Activity about = host.settle();
        assertEquals(AboutActivity.class, about.getClass());

        Activity terms = host.tap(R.id.activity_about_button_terms);
        assertEquals(about.getString(AboutLink.TERMS.getUrlResId()), shownUrl(terms));
        // Finishing the Terms screen and settling brings About back on top before the FAQ tap.
        terms.finish();
        host.settle();

        // no browser on this device: the FAQ opens in the app
        assertEquals(about.getString(AboutLink.FAQ.getUrlResId()), shownUrl(host.tap(R.id.activity_about_button_faq)));
    }
}
