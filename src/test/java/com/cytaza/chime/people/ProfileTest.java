/*
 * Opens another user's profile from the company tab and checks that it shows presence, the e-mail
 * address and a visible report section. It then checks that the e-mail row sends a chooser
 * wrapping an ACTION_SENDTO mailto Intent, and that Send message opens a ConversationActivity that
 * names the user.
 */
package com.cytaza.chime.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile with presence; e-mail opens the mail Intent, Send message the 1:1 conversation. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends PeopleScreens {

    @Test
    public void profileShowsDetailsAndOpensMessageAndMail() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        // The status set here is the one the profile is expected to show as "Active now".
        server.setStatus(bob, 2, 1);
        Activity profile = openProfile(companyTab(), "Bob Ray");
        assertTrue(host.texts(profile).contains("Active now"));
        assertEquals("bob.ray@cytaza.com",
                ((TextView) profile.findViewById(R.id.view_profile_send_email_value)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.view_profile_report_abuse).getVisibility());

        profile.findViewById(R.id.view_profile_send_email_button_container).performClick();
        host.settle();
        // host.outsideIntents records Intents sent out of the app; the last one is the chooser,
        // whose EXTRA_INTENT holds the mail Intent.
        Intent chooser = host.outsideIntents.get(host.outsideIntents.size() - 1);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("bob.ray@cytaza.com", mail.getData().getSchemeSpecificPart());

        // host.tap returns the activity on top after the tap.
        Activity conversation = host.tap(R.id.view_profile_send_message_button_container);
        assertEquals(ConversationActivity.class, conversation.getClass());
        assertTrue(host.texts(conversation).contains("Bob Ray"));
    }
}
