/*
 * Checks the company-tab search on the server side. A user created after the roster sync appears
 * only through one "user-search" socket request, and the query also filters out other users. A
 * query of 101 characters is refused with a toast naming the 100 limit, and the list and request
 * count stay unchanged. Searching for the signed-in user's own name and opening that row gives a
 * profile Intent with the user's id and EDITABLE_PROFILE set.
 */
package com.cytaza.chime.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The roster search asks the server for users not yet stored; a query over 100 characters is refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends PeopleScreens {

    /**
     * Expands the search item in the top activity's toolbar and sets the query without submitting
     * it. The settle then lets the filtering and any server request finish.
     */
    private void search(String text) throws Exception {
        Toolbar bar = toolbar(host.topActivity().getWindow().getDecorView());
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        host.settle();
    }

    /**
     * Depth-first search through the view tree that returns the first Toolbar in child order, or
     * null when there is none.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rosterSearchFindsUsersAtTheServerAndRefusesLongQueries() throws Exception {
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        ListView list = companyTab();
        String ann = server.userId("ann.lee@cytaza.com");
        // joins after the roster was synced: only the server knows her
        server.createUser("zoe.quill@cytaza.com", "Zoe", "Quill");
        assertNull(row(list, "Zoe Quill"));

        search("quill");
        assertNotNull(row(list, "Zoe Quill"));
        assertNull(row(list, "Bob Ray"));
        // Counts the "user-search" entries among the requests Ann's socket sent; exactly one is
        // made for this query.
        int searches = Collections.frequency(server.socketRequests(ann), "user-search");
        assertEquals(1, searches);

        StringBuilder longText = new StringBuilder();
        // 101 characters, one past the limit that the toast reports.
        for (int i = 0; i < 101; i++) {
            longText.append('b');
        }
        search(longText.toString());
        // The toast text is the format string filled with 100.
        assertEquals(host.topActivity().getString(R.string.search_input_limit_message_format, 100),
                ShadowToast.getTextOfLatestToast());
        // the list keeps the last applied query and the server is not asked
        assertNotNull(row(list, "Zoe Quill"));
        // The request count is unchanged, so the long query never reached the server.
        assertEquals(searches, Collections.frequency(server.socketRequests(ann), "user-search"));
        // the user's own row in the results opens the user's own, editable profile
        search("lee");
        Activity profile = openProfile(list, "Ann Lee");
        // The row opens the profile of the signed-in user's own id, with EDITABLE_PROFILE set to
        // true.
        assertEquals(ann, profile.getIntent().getStringExtra("USER_ID"));
        assertTrue(profile.getIntent().getBooleanExtra("EDITABLE_PROFILE", false));
    }
}
