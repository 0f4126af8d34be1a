package com.cytaza.chime.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cytaza.chime.R;
import com.cytaza.chime.activities.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The company roster in pages of 20, with presence dots; a row opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class RosterTest extends PeopleScreens {

    private static boolean presenceShown(View row) {
        return row.findViewById(R.id.user_adapter_row_presence).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rosterPagesWithPresenceAndOpensProfiles() throws Exception {
        for (int i = 0; i < 20; i++) {
            server.createUser("user" + i + "@cytaza.com", "User", "N" + i);
        }
        String cat = server.createUser("cat.fox@cytaza.com", "Cat", "Fox");
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        server.setStatus(bob, 2, 1);
        ListView list = companyTab();

        // watch answers with Bob's presence; status-notify brings Cat's
        assertTrue(presenceShown(row(list, "Bob Ray")));
        assertFalse(presenceShown(row(list, "Cat Fox")));
        server.setStatus(cat, 2, 1);
        host.settle();
        assertTrue(presenceShown(row(list, "Cat Fox")));

        // scrolling to the end of the first page loads the rest (header row + the 22 others)
        list.setSelection(list.getCount() - 1);
        host.settle();
        assertEquals(23, list.getCount());

        list.setSelection(0);
        host.settle();
        Activity profile = openProfile(list, "Bob Ray");
        assertEquals(ProfileActivity.class, profile.getClass());
        assertTrue(host.texts(profile).contains("Bob Ray"));
    }
}
