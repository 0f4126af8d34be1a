/*
 * Maps a service acknowledgement into either a UserEntity2 or a GroupEntity. Both are filled by
 * fillAcknowledgement, which copies the response id into externalId and re into title, and each
 * result is wrapped with the response's ts.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.NamedEntity;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity2;
import com.cytaza.chime.sdk.entity.GroupEntity;
import com.cytaza.chime.sdk.models.response.ServiceAcknowledgementResponse;

public class ServiceAcknowledgementMapper {

    public static TimestampedValue<UserEntity2> toAcknowledgement(ServiceAcknowledgementResponse acknowledgementResponse) {
        TimestampedValue<UserEntity2> acknowledgement = new TimestampedValue<>();
        // The cast holds because fillAcknowledgement returns the same object it was given, which
        // was created here as a UserEntity2.
        acknowledgement.value = (UserEntity2) fillAcknowledgement(new UserEntity2(), acknowledgementResponse);
        acknowledgement.createdAt = acknowledgementResponse.ts;
        return acknowledgement;
    }

    public static TimestampedValue<GroupEntity> toDetailedAcknowledgement(ServiceAcknowledgementResponse
                                                                                  acknowledgementResponse) {
        TimestampedValue<GroupEntity> acknowledgement = new TimestampedValue<>();
        // Same pattern as toAcknowledgement. A new variant must pass in an instance of the class
        // it casts back to.
        acknowledgement.value = (GroupEntity) fillAcknowledgement(new GroupEntity(), acknowledgementResponse);
        acknowledgement.createdAt = acknowledgementResponse.ts;
        return acknowledgement;
    }

    /**
     * Mutates the passed entity and returns it rather than building a new one.
     */
    protected static NamedEntity fillAcknowledgement(NamedEntity acknowledgement, ServiceAcknowledgementResponse
            acknowledgementResponse) {
        acknowledgement.externalId = acknowledgementResponse.id;
        acknowledgement.title = acknowledgementResponse.re;
        return acknowledgement;
    }
}
