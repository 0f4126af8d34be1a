/*
 * Converts a pushed interaction notification into a BaseMessage, handling only role changes and
 * kicks. The response, its body and the interaction are checked for null in that order, and each
 * null case logs and yields null. Otherwise the runtime class of body.interaction picks the
 * branch: a role body gives a RoomRoleUpdate carrying the roles, and a kick body gives an
 * AudioMessage whose transcript holds the kicked userId. Id, actor, ts and room are copied only
 * after an entity was built. Any other interaction class is logged and returns null.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.models.body.KickInteractionBody;
import com.cytaza.chime.sdk.models.body.RoleInteractionBody;
import com.cytaza.chime.sdk.models.response.InteractionNotifyResponse;
import com.cytaza.chime.sdk.models.response.RoomRoleInteractionContents;

public class InteractionNotifyMapper {
    private static final Logger2 logger = new Logger2();

    /**
     * The null checks must keep this order, because each later test dereferences what the earlier
     * ones ruled out.
     */
    public static BaseMessage toNotifiedEntity(InteractionNotifyResponse interactionNotifyResponse) {
        BaseMessage roomNotification = null;
        if (interactionNotifyResponse == null) {
            logger.error("InteractionNotifyDtoProcessor", "processInteractionNotifyResponse: got a null response.");
        } else if (interactionNotifyResponse.body == null) {
            logger.error("InteractionNotifyDtoProcessor", "processInteractionNotifyResponse: got a null response body.");
        } else if (interactionNotifyResponse.body.interaction == null) {
            logger.error("InteractionNotifyDtoProcessor", "processInteractionNotifyResponse: got a null interaction.");
        } else if (interactionNotifyResponse.body.interaction instanceof RoleInteractionBody) {
            RoomRoleInteractionContents contents = ((RoleInteractionBody) interactionNotifyResponse.body.interaction).content;
            if (contents == null) {
                logger.error("InteractionNotifyDtoProcessor", "processInteractionNotifyResponse: Got RoleInteractionBody with null content");
            } else {
                roomNotification = new RoomRoleUpdate();
                ((RoomRoleUpdate) roomNotification).roles = contents.roles;
            }
        } else if (interactionNotifyResponse.body.interaction instanceof KickInteractionBody) {
            if (((KickInteractionBody) interactionNotifyResponse.body.interaction).content == null) {
                logger.error("InteractionNotifyDtoProcessor", "processInteractionNotifyResponse: Got KickInteractionBody with null content");
            } else {
                // This mirrors the KICK case of RoomInteractionMapper.toEntity, which also stores
                // the userId in an AudioMessage transcript.
                roomNotification = new AudioMessage();
                ((AudioMessage) roomNotification).transcript =
                        ((KickInteractionBody) interactionNotifyResponse.body.interaction).content.userId;
            }
        } else {
            // interaction is known to be non-null here, so reading its type for the log does not
            // fail.
            logger.error("InteractionNotifyDtoProcessor",
                    "processInteractionNotifyResponse: Got an response object of a currently " +
                            "unprocessable interaction type: " + interactionNotifyResponse.body.interaction.type);
        }
        // roomNotification is non-null only when the role or kick branch succeeded. Those branches
        // passed every null check above, so the chained reads below can rely on body and
        // interaction.
        if (roomNotification != null) {
            roomNotification.externalId = interactionNotifyResponse.body.interaction.id;
            roomNotification.authorId = interactionNotifyResponse.body.interaction.actor;
            roomNotification.createdAt = interactionNotifyResponse.body.interaction.ts;
            // body receives the interaction's room, as ChimeMessageMapper does with getRoom.
            roomNotification.body = interactionNotifyResponse.body.interaction.room;
        }
        return roomNotification;
    }
}
