/*
 * Reduces a status notification to one presence per entity key. For each key, the statuses in its
 * inner map are folded, starting from UNKNOWN. A status that is null, has no since, or is BUSY or
 * INVISIBLE is skipped. ONLINE together with AVAILABLE gives ACTIVE at once. OFFLINE, IDLE or
 * UNAVAILABLE keeps the status with the latest since, and marks it recently active if that time
 * falls within the last hour.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.models.body.StatusBody;
import com.cytaza.chime.sdk.models.response.StatusNotifyResponse;
import com.cytaza.chime.sdk.models.types.ChimePresenceType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PresenceMapper {

    public static PresenceEntity toPresenceEntity(StatusNotifyResponse statusNotifyResponse) {
        Map<String, PresenceEntity.Presence> entityToPresenceMap = new HashMap<>();
        for (Map.Entry<String, Map<String, StatusBody>> entry : statusNotifyResponse.body.entrySet()) {
            PresenceEntity.Presence presence = new PresenceEntity.Presence(PresenceEntity.Presence.PresenceState.UNKNOWN);
            for (StatusBody statusBody : entry.getValue().values()) {
                if (statusBody != null && statusBody.since != null) {
                    int availability = statusBody.availability;
                    // Under these tests, a status that is ONLINE but neither AVAILABLE nor
                    // UNAVAILABLE matches neither branch below and leaves presence unchanged.
                    if (availability != ChimePresenceType.Availability.BUSY.value && availability != ChimePresenceType.Availability.INVISIBLE.value) {
                        int connectivity = statusBody.connectivity;
                        if (connectivity == ChimePresenceType.Connectivity.ONLINE.value && availability == ChimePresenceType.Availability.AVAILABLE.value) {
                            presence = new PresenceEntity.Presence(PresenceEntity.Presence.PresenceState.ACTIVE);
                            // The break leaves only the inner loop. ACTIVE then stands, whatever
                            // inactive statuses came before or would have come after.
                            break;
                        } else if (connectivity == ChimePresenceType.Connectivity.OFFLINE.value || connectivity == ChimePresenceType.Connectivity.IDLE.value || availability == ChimePresenceType.Availability.UNAVAILABLE.value) {
                            long lastActiveTime = statusBody.since.getTime();
                            // With <=, an equal or later since replaces the current presence. For
                            // example, statuses with since 10:00 and 10:30 end as 10:30, in either
                            // order.
                            if (presence.lastActive <= lastActiveTime) {
                                PresenceEntity.Presence.PresenceState currentState;
                                // The state is judged against the clock at mapping time, so the
                                // same input can map differently later.
                                if (isWithinLastHour(lastActiveTime))
                                    currentState = PresenceEntity.Presence.PresenceState.RECENTLY_ACTIVE;
                                else
                                    currentState = PresenceEntity.Presence.PresenceState.NOT_ACTIVE;
                                presence = new PresenceEntity.Presence(currentState, lastActiveTime);
                            }
                        }
                    }
                }
            }
            // Every entity key gets an entry. It stays UNKNOWN when its inner map is empty or no
            // status qualified.
            entityToPresenceMap.put(entry.getKey(), presence);
        }
        return new PresenceEntity(entityToPresenceMap);
    }

    /**
     * Example: at 12:00, a time of 11:15 gives true and 10:59 gives false. With the strict >,
     * exactly 11:00 also gives false.
     */
    private static boolean isWithinLastHour(long time) {
        long currentTime = new Date().getTime();
        long oneHourAgo = currentTime - TimeUnit.HOURS.toMillis(1);
        return time > oneHourAgo;
    }
}
