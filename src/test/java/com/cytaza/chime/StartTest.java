package com.cytaza.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Rect;

import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.fragments.EmailEntryFragment;
import com.cytaza.chime.auth.ui.WelcomeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The app's start: with no account, the launcher leads to the sign-in screen's e-mail page, where a
 * new user signs in as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherWithoutAccountShowsEmailEntry() throws Exception {
        AppHost host = new AppHost();
        Activity top = host.launch();

        assertEquals(ChimeAuthActivity.class, top.getClass());
        boolean emailPageOnScreen = false;
        for (Fragment fragment : top.getFragmentManager().getFragments()) {
            if (fragment instanceof EmailEntryFragment) {
                emailPageOnScreen = fragment.getView().getGlobalVisibleRect(new Rect());
            }
        }
        assertTrue(emailPageOnScreen);

        // the welcome dialog doesn't stay over the sign-in pages
        StubServer server = new StubServer().start(StubServer.DEFAULT_PORT);
        try {
            host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog instanceof WelcomeDialog && dialog.isShowing());
            }
        } finally {
            host.endProcess();
            server.shutdown();
        }
    }
}
