/*
 * Maps an invite acknowledgement into a ChatMembers wrapped with the response's ts. The response
 * id becomes externalId, body.participants becomes members, and body.rejected becomes admins.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.ChatMembers;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.models.response.ChatInviteAcknowledgementResponse;

public class InviteAcknowledgementMapper {

    public static TimestampedValue<ChatMembers> toInviteAcknowledgement(ChatInviteAcknowledgementResponse response) {
        ChatMembers chatMembers = new ChatMembers();
        chatMembers.externalId = response.id;
        chatMembers.members = response.body.participants;
        // Readers of admins on this result get the body's rejected list.
        chatMembers.admins = response.body.rejected;

        TimestampedValue<ChatMembers> chatInviteAcknowledgement = new TimestampedValue<>();
        chatInviteAcknowledgement.value = chatMembers;
        chatInviteAcknowledgement.createdAt = response.ts;
        return chatInviteAcknowledgement;
    }
}
