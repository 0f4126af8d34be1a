package com.cytaza.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;

import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.fragments.EmailEntryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: with no account, the launcher leads to the sign-in screen's e-mail page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherWithoutAccountShowsEmailEntry() throws Exception {
        Activity top = new AppHost().launch();

        assertEquals(ChimeAuthActivity.class, top.getClass());
        boolean emailPageOnScreen = false;
        for (Fragment fragment : top.getFragmentManager().getFragments()) {
            if (fragment instanceof EmailEntryFragment) {
                emailPageOnScreen = fragment.getView().getGlobalVisibleRect(new Rect());
            }
        }
        assertTrue(emailPageOnScreen);
    }
}
