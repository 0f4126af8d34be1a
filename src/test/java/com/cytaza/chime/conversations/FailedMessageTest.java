/*
 * Drives a queued text to failure and then to resend or deletion, all through the conversation
 * screen. Ann signs in and opens the direct room, the server goes down while she sends, and time
 * moves past the limit so the text shows "Not sent. Tap to retry." Bob's side and the message
 * store are read and changed through the server's API. tapMessage fires a real touch on a message
 * row and hands back the dialog that tap opened. The dialog's positive button resends the text,
 * and its negative button deletes it.
 */
package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/**
 * Under Robolectric the app's activities and main looper run inside this JVM; the fixture starts
 * the server before the test and ends the process and server after it.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedMessageTest extends ConversationsFixture {
    /**
     * A text queued for more than 30 minutes fails; a tap on it offers "Send again", which
     * sends it. A text to a deactivated partner fails for good: only "Ignore" and "Delete", which
     * removes it.
     */
    @Test
    public void failedMessageIsResentOrDeleted() throws Exception {
        // Bob's message puts the direct room in Ann's list, so openFirstRoom has a row to tap; it
        // is also the one message counted at the first assertEquals.
        server.postMessage(bob, direct, "hello Ann");
        Activity conversation = openFirstRoom(signIn());

        // With the server down before the send, the text cannot be delivered and stays queued;
        // settle lets the app notice the lost connection first.
        server.shutdown();
        host.settle();
        host.type(R.id.conversation_content_fragment_new_message_input, "are you there?");
        host.tap(R.id.conversation_content_fragment_new_message_button);
        // 31 * 60 000 ms is 31 minutes, one past the 30-minute limit the test's javadoc gives for
        // a queued text.
        server.passTime(31 * 60_000);
        server.start(StubServer.DEFAULT_PORT);
        // At most five settleUntil rounds, ending early once the failure text shows; each round
        // lets the failed sync run again.
        for (int i = 0; i < 5 && !host.texts(conversation).contains("Not sent. Tap to retry."); i++) {
            host.settleUntil(() -> host.texts(conversation).contains("Not sent. Tap to retry.")); // the failed sync runs again
        }
        // Only Bob's message is on the server: the expired text was not delivered on reconnect.
        assertEquals(1, server.messages(direct).size());
        AlertDialog dialog = tapMessage(conversation, "are you there?");
        // The positive button resends, so the text becomes the second message, at index 1 after
        // Bob's.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settleUntil(() -> server.messages(direct).size() == 2);
        assertEquals("are you there?", server.messages(direct).get(1).getAsJsonObject("content").get("text").getAsString());

        // Once Bob is deactivated, the next send fails for good; both the row's failure text and
        // the "Deactivated" subtitle must show.
        server.setDeactivated(bob, true);
        host.type(R.id.conversation_content_fragment_new_message_input, "hello?");
        host.tap(R.id.conversation_content_fragment_new_message_button);
        assertTrue(host.texts(conversation).containsAll(List.of("Not sent: this person has been deactivated.",
                "Deactivated"))); // the subtitle too
        // The tap's dialog is read through host.texts, which must list "Ignore" and "Delete" but
        // not "Send again"; its negative button is then taken from ShadowDialog.
        tapMessage(conversation, "hello?");
        List<String> texts = host.texts(conversation);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ignore", "Delete")) && !texts.contains("Send again"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the delete the text is gone from the screen, and the server still holds 2
        // messages, so nothing new was sent.
        host.settle();
        assertFalse(host.texts(conversation).contains("hello?"));
        assertEquals(2, server.messages(direct).size());
    }

    /** Taps the message with a finger; returns the dialog that opens. */
    private AlertDialog tapMessage(Activity conversation, String text) throws Exception {
        // Rows are walked from the last child up, so if two rows show the same text, the lower,
        // newer one is tapped.
        ViewGroup list = (ViewGroup) conversation.findViewById(R.id.conversation_content_fragment_interactions);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View row = list.getChildAt(i);
            // Rows without a text view, such as non-text rows, give null and are skipped.
            TextView body = (TextView) row.findViewById(R.id.message_row_text_view);
            if (body != null && text.equals(body.getText().toString())) {
                // getX and getY are relative to the list, so these are the row's centre in the
                // list's coordinates; a row at y 200 with height 80 gives y 240.
                float x = row.getX() + row.getWidth() / 2f;
                float y = row.getY() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                // DOWN and UP at the same point 50 ms apart make the list see a tap rather than a
                // long press.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // settle lets the click handler show its dialog; getLatestDialog then returns
                // whichever dialog was shown last.
                host.settle();
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        // No row showed the text.
        throw new AssertionError("no message " + text);
    }
}
