/*
 * Builds a chat text request from a message id supplied by the caller, recipients, text and room.
 * The second constructor delegates to the first, then sets the org id and marks the message
 * public.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.common.collect.ImmutableList;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.body.ChatBody;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.List;

public class ChatMessage extends ChatServiceRequestMessage implements ChimeRoomMessage {

    public String type = RequestType.CHAT.toString();
    public ChatBody body;

    /**
     * A null messageId makes ChimeRequestMessage throw IllegalArgumentException before any body is
     * built. A null recipients list or a null entry makes the ImmutableList copy throw
     * NullPointerException.
     */
    public ChatMessage(String messageId, String room, List<String> recipients, String text, ChimeAuthCredential credential) throws ChimeSDKException {
        super(messageId, credential);
        body = new ChatBody();
        body.recipients = ImmutableList.<String>builder().addAll(recipients).build();
        body.text = text;
        body.room = room;
    }

    public ChatMessage(String messageId, String room, String orgId, List<String> recipients, String text, ChimeAuthCredential credential) throws ChimeSDKException {
        this(messageId, room, recipients, text, credential);
        body.orgId = orgId;
        // Only this constructor sets isPublic. With the five-argument form it stays null, and Gson
        // leaves it out by default.
        body.isPublic = true;
    }

    @Override
    public String getRoom() {
        return body != null ? body.room : null;
    }
}
