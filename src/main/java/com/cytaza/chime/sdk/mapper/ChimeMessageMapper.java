/*
 * Converts an incoming ChimeMessage into a BaseMessage in two stages. First it builds a
 * RoomInteraction whose type string and contents class depend on the concrete message subclass.
 * Then it passes that to RoomInteractionMapper.toEntity, which picks the entity class from the
 * same type string and casts the contents to the class it expects for that type. Because of that,
 * each type constant set here must stay paired with the contents class toEntity casts to. When the
 * message is also a ChimeRoomMessage, its room is written into the resulting entity's body
 * afterwards.
 */
package com.cytaza.chime.sdk.mapper;

import com.google.common.base.Strings;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.models.message.ChatAttachMessage;
import com.cytaza.chime.sdk.models.message.ChatInviteMessage;
import com.cytaza.chime.sdk.models.message.ChatLeaveMessage;
import com.cytaza.chime.sdk.models.message.ChatMessage;
import com.cytaza.chime.sdk.models.message.ChatMuteRequestMessage;
import com.cytaza.chime.sdk.models.message.ChatSubjectMessage;
import com.cytaza.chime.sdk.models.message.ChatUnmuteRequestMessage;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRoomMessage;
import com.cytaza.chime.sdk.models.response.RoomAttachmentInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInteraction;
import com.cytaza.chime.sdk.models.response.RoomInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInviteInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomSubjectInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomTextInteractionContents;
import com.cytaza.chime.sdk.models.types.RoomInteractionType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ChimeMessageMapper {
    /**
     * The id and ts are copied before the branching so they reach toEntity whichever subclass
     * matched. Each branch then sets type, actor and content. This mapper never produces the JOIN,
     * ROLE or KICK types that toEntity also handles.
     */
    public static BaseMessage toRoomInteraction(ChimeMessage message) {
        RoomInteraction interaction = new RoomInteraction();
        interaction.id = message.id;
        interaction.ts = message.ts;

        // toEntity casts CHAT contents to RoomTextInteractionContents, so this branch must build
        // that class.
        if (message instanceof ChatMessage) {
            interaction.type = RoomInteractionType.CHAT.toString();
            interaction.actor = ((ChatMessage) message).body.actor;
            RoomTextInteractionContents contents = new RoomTextInteractionContents();
            contents.text = ((ChatMessage) message).body.text;
            interaction.content = contents;

        } else if (message instanceof ChatAttachMessage) {
            interaction.type = RoomInteractionType.ATTACH.toString();
            interaction.actor = ((ChatAttachMessage) message).body.actor;
            RoomAttachmentInteractionContents contents = new RoomAttachmentInteractionContents();
            RoomAttachmentInteractionContents.Attachment attachment = new RoomAttachmentInteractionContents.Attachment();
            // When Strings.isNullOrEmpty(filePath) is true, only contentType and url are copied. Otherwise the file
            // fields are copied. RoomInteractionMapper.toEntity branches on the same test.
            ChatAttachMessage.ChatAttachment chatAttachment = ((ChatAttachMessage) message).body.attachments;

            if (Strings.isNullOrEmpty(chatAttachment.filePath)) {
                attachment.contentType = chatAttachment.contentType;
                attachment.url = chatAttachment.url;
            } else {
                attachment.fileContentType = chatAttachment.fileContentType;
                attachment.filePath = chatAttachment.filePath;
                try {
                    // URLDecoder turns percent escapes and '+' into characters. For example,
                    // "my%20report+v2.pdf" becomes "my report v2.pdf".
                    attachment.fileName = URLDecoder.decode(chatAttachment.fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    attachment.fileName = chatAttachment.fileName; // Leave the file name as is
                }
                attachment.fileSize = chatAttachment.fileSize;
            }

            contents.attachments = attachment;
            interaction.content = contents;

        } else if (message instanceof ChatSubjectMessage) {
            interaction.type = RoomInteractionType.SUBJECT.toString();
            interaction.actor = ((ChatSubjectMessage) message).body.actor;
            RoomSubjectInteractionContents contents = new RoomSubjectInteractionContents();
            contents.subject = ((ChatSubjectMessage) message).body.subject;
            interaction.content = contents;

        } else if (message instanceof ChatInviteMessage) {
            interaction.type = RoomInteractionType.INVITE.toString();
            interaction.actor = ((ChatInviteMessage) message).body.actor;
            RoomInviteInteractionContents contents = new RoomInviteInteractionContents();
            contents.invitees = ((ChatInviteMessage) message).body.invitees;
            interaction.content = contents;

        } else if (message instanceof ChatMuteRequestMessage) {
            interaction.type = RoomInteractionType.MUTE.toString();
            interaction.actor = ((ChatMuteRequestMessage) message).body.actor;
            // The anonymous subclass carries no data. It only makes content non-null, so that the
            // check below still calls toEntity for mute, unmute and leave. Without it, these
            // messages would map to null.
            interaction.content = new RoomInteractionContents() {};

        } else if (message instanceof ChatUnmuteRequestMessage) {
            interaction.type = RoomInteractionType.UNMUTE.toString();
            interaction.actor = ((ChatUnmuteRequestMessage) message).body.actor;
            interaction.content = new RoomInteractionContents() {};

        } else if (message instanceof ChatLeaveMessage) {
            interaction.type = RoomInteractionType.LEAVE.toString();
            interaction.actor = ((ChatLeaveMessage) message).body.actor;
            interaction.content = new RoomInteractionContents() {};
        }

        // content stays null when the message matched none of the subclasses above, and then null
        // is returned without calling toEntity. toEntity can also return null, for example for a
        // type string it does not know.
        BaseMessage baseMessage = null;
        if (interaction.content != null) {
            baseMessage = RoomInteractionMapper.toEntity(interaction);

            if (baseMessage != null && message instanceof ChimeRoomMessage) {
                // Overwrites body with the room from getRoom. This runs only for a non-null
                // entity, so a message that mapped to nothing is still returned as null.
                baseMessage.body = ((ChimeRoomMessage) message).getRoom();
            }
        }
        return baseMessage;
    }
}
