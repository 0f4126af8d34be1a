package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TypingTest extends ConversationsFixture {
    /**
     * In a 1:1 room Bob's typing shows the indicator, which goes after 6 s; Ann's own
     * typing (from another device) shows nothing; Ann's keystrokes send typing at most once in 2 s.
     */
    @Test
    public void partnersTypingShowsAndOwnIsSentAtMostEveryTwoSeconds() throws Exception {
        server.postMessage(bob, direct, "hello Ann");
        Activity conversation = openFirstRoom(signIn());

        // The indicator's animation loops; on a device frames wait for the display, while
        // Robolectric's choreographer would otherwise advance the clock frame by frame.
        ShadowChoreographer.setPaused(true);
        server.typing(bob, direct);
        assertTrue(waitFor(() -> typingShown(conversation)));
        host.settle(); // more than 6 s pass
        assertFalse(typingShown(conversation));

        server.typingTo(ann, direct, ann);
        assertFalse(waitFor(() -> typingShown(conversation)));

        TextView input = (TextView) conversation.findViewById(R.id.conversation_content_fragment_new_message_input);
        input.setText("h");
        input.setText("hi");
        input.setText("hi ");
        host.settle();
        assertEquals(1, typingsOf(ann).size());
        assertEquals(direct, typingsOf(ann).get(0).get("room").getAsString());
        host.type(R.id.conversation_content_fragment_new_message_input, "hi B");
        assertEquals(2, typingsOf(ann).size());
    }

    private java.util.List<com.google.gson.JsonObject> typingsOf(String userId) {
        java.util.List<com.google.gson.JsonObject> list = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject typing : server.typings()) {
            if (userId.equals(typing.get("actor").getAsString())) {
                list.add(typing);
            }
        }
        return list;
    }

    /** Lets up to 3 s pass on the main thread, less than the indicator shows; whether the condition came to hold. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static boolean typingShown(Activity conversation) {
        return visible(conversation.getWindow().getDecorView());
    }

    private static boolean visible(View view) {
        if (view.getId() == R.id.message_row_typing_container && view.isShown()) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (visible(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
