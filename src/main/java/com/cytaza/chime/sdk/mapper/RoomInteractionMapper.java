/*
 * Maps RoomInteraction records to BaseMessage subclasses, choosing the subclass by the record's
 * type string. toEntityList applies toEntity to each element, treats a null list as empty and
 * drops null results. toEntity casts the content to the contents class that matches each type. An
 * unknown type is logged and returns null early; otherwise actor, id and ts are copied onto the
 * built entity. ChimeMessageMapper calls toEntity one interaction at a time, and
 * RoomContentsMapper calls toEntityList for a whole room.
 */
package com.cytaza.chime.sdk.mapper;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.DetailedEntity;
import com.cytaza.chime.sdk.entity.FileMessage;
import com.cytaza.chime.sdk.entity.FlaggedEntry;
import com.cytaza.chime.sdk.entity.GroupMessage;
import com.cytaza.chime.sdk.entity.ImageMessage;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.entity.SimpleEntity;
import com.cytaza.chime.sdk.entity.TextContent;
import com.cytaza.chime.sdk.entity.TextMessage;
import com.cytaza.chime.sdk.entity.VideoMessage;
import com.cytaza.chime.sdk.models.response.RoomAttachmentInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInteraction;
import com.cytaza.chime.sdk.models.response.RoomInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomInviteInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomRoleInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomSubjectInteractionContents;
import com.cytaza.chime.sdk.models.response.RoomTextInteractionContents;
import com.cytaza.chime.sdk.models.response.UserIdInteractionContents;
import com.cytaza.chime.sdk.models.types.RoomInteractionType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RoomInteractionMapper {
    private static final Logger2 logger = new Logger2();

    /**
     * The output keeps input order, minus the interactions that mapped to null.
     */
    public static List<BaseMessage> toEntityList(List<RoomInteraction> interactions) {
        List<BaseMessage> chatMessages = new ArrayList<>();
        if (interactions != null) {
            for (RoomInteraction interaction : interactions) {
                BaseMessage chatMessage = toEntity(interaction);
                if (chatMessage != null) {
                    chatMessages.add(chatMessage);
                }
            }
        }
        return chatMessages;
    }

    public static BaseMessage toEntity(RoomInteraction roomInteraction) {
        BaseMessage chatMessage = null;
        if (roomInteraction == null) {
            logger.error("RoomInteractionDtoProcessor", "processRoomInteraction: got a null interaction.");
        } else {
            // Each branch casts content to its own contents class, so a content of another class
            // throws ClassCastException. A null content throws NullPointerException in the
            // branches that read it. LEAVE, MUTE, UNMUTE and JOIN never read content.
            final RoomInteractionContents content = roomInteraction.content;
            // The constant is compared against the type, in that order, so a null type fails every
            // test and ends in the else branch.
            if (RoomInteractionType.CHAT.toString().equals(roomInteraction.type)) {
                SimpleEntity text = new SimpleEntity();
                text.caption = ((RoomTextInteractionContents) content).text;

                FlaggedEntry message = new FlaggedEntry();
                message.item = text;
                chatMessage = message;
            } else if (RoomInteractionType.ATTACH.toString().equals(roomInteraction.type)) {
                DetailedEntity attachment = new DetailedEntity();
                RoomAttachmentInteractionContents.Attachment attachments =
                        ((RoomAttachmentInteractionContents) content).attachments;
                // When Strings.isNullOrEmpty(filePath) is true, the link case copies contentType and url. Otherwise
                // file fields are stored as label, thumbnail, description and expiresAt.
                if (Strings.isNullOrEmpty(attachments.filePath)) {
                    attachment.label = attachments.contentType;
                    attachment.url = attachments.url;
                } else {
                    attachment.label = attachments.fileContentType;
                    attachment.thumbnail = attachments.filePath;
                    try {
                        // Decoding works as in ChimeMessageMapper. For example, "a%20b+c.txt"
                        // becomes "a b c.txt".
                        attachment.description = URLDecoder.decode(attachments.fileName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        attachment.description = attachments.fileName; // Leave the file name as is
                    }
                    // The file size is stored in expiresAt.
                    attachment.expiresAt = attachments.fileSize;
                }

                FlaggedEntry message = new FlaggedEntry();
                message.item = attachment;
                chatMessage = message;
            } else if (RoomInteractionType.INVITE.toString().equals(roomInteraction.type)) {
                GroupMessage message = new GroupMessage();
                // Guava's builder throws NullPointerException if invitees is null or holds a null.
                message.recipients = ImmutableList.<String>builder().addAll(((RoomInviteInteractionContents) content).invitees).build();
                chatMessage = message;
            } else if (RoomInteractionType.LEAVE.toString().equals(roomInteraction.type)) {
                // LEAVE, MUTE, UNMUTE and JOIN map to VideoMessage, TextMessage, ImageMessage and
                // FileMessage respectively. They carry only the shared fields set at the end.
                chatMessage = new VideoMessage();
            } else if (RoomInteractionType.MUTE.toString().equals(roomInteraction.type)) {
                chatMessage = new TextMessage();
            } else if (RoomInteractionType.UNMUTE.toString().equals(roomInteraction.type)) {
                chatMessage = new ImageMessage();
            } else if (RoomInteractionType.SUBJECT.toString().equals(roomInteraction.type)) {
                // The room subject is carried in the TextContent's text field.
                chatMessage = new TextContent();
                RoomSubjectInteractionContents interaction = (RoomSubjectInteractionContents) roomInteraction.content;
                ((TextContent) chatMessage).text = interaction.subject;
            } else if (RoomInteractionType.JOIN.toString().equals(roomInteraction.type)) {
                chatMessage = new FileMessage();
            } else if (RoomInteractionType.ROLE.toString().equals(roomInteraction.type)) {
                RoomRoleUpdate message = new RoomRoleUpdate();
                // Guava's builder throws NullPointerException on a null roles list or a null role.
                message.roles = ImmutableList.<RoomRoleInteractionContents.UserRole>builder().addAll(((RoomRoleInteractionContents) content).roles).build();
                chatMessage = message;
            } else if (RoomInteractionType.KICK.toString().equals(roomInteraction.type)) {
                AudioMessage message = new AudioMessage();
                // The kicked user's id goes into transcript, the same shape that
                // InteractionNotifyMapper produces for kick notifications.
                message.transcript = ((UserIdInteractionContents) content).userId;
                chatMessage = message;
            } else {
                logger.error("RoomInteractionDtoProcessor",
                        "processRoomInteraction: Got an interaction object of a currently unprocessable type: " + roomInteraction.type);
                // Returning here skips the shared-field copy below, which would dereference a null
                // chatMessage.
                return null;
            }
            // Every matched branch above assigns a non-null chatMessage, so these writes always
            // have a target.
            chatMessage.authorId = roomInteraction.actor;
            chatMessage.externalId = roomInteraction.id;
            chatMessage.createdAt = roomInteraction.ts;
        }
        return chatMessage;
    }
}
