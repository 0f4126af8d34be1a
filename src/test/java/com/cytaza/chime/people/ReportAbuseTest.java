/*
 * Checks the report dialog on another user's profile. A reason picked in a dialog that was then
 * canceled must not carry over, and Submit with nothing picked must send nothing and leave the
 * report button visible. Picking the reason at position 2 and submitting must send one report to
 * the server, naming the reason and the user. After that the button is replaced by the
 * confirmation.
 */
package com.cytaza.chime.people;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Report on a profile; Submit without a reason does nothing, with one it reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportAbuseTest extends PeopleScreens {

    @Test
    public void reportAbuseNeedsAReasonAndReachesTheServer() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        Activity profile = openProfile(companyTab(), "Bob Ray");

        // a reason picked in a dialog that was canceled is not taken into the next dialog
        AlertDialog dialog = tapReport();
        // Clicks the list row at position 2; the final report shows this is the "spam" reason.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(2), 2, 2);
        // The negative button cancels this dialog with the reason still picked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();

        dialog = tapReport();
        // Submitting a fresh dialog with no reason picked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Nothing reaches the server, and the button below stays visible for another try.
        assertEquals(0, server.abuseReports().size());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.view_profile_report_abuse_button).getVisibility());

        dialog = tapReport();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(2), 2, 2);
        // This time the reason is picked in the same dialog before Submit.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(1, server.abuseReports().size());
        assertEquals("spam", server.abuseReports().get(0).get("reason").getAsString());
        // The report's users array names the reported user first.
        assertEquals(bob, server.abuseReports().get(0).getAsJsonArray("users").get(0).getAsString());
        assertEquals(View.GONE, profile.findViewById(R.id.view_profile_report_abuse_button).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.view_profile_report_abuse_confirmation).getVisibility());
    }
}
