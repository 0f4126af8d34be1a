/*
 * Interaction whose content is a RoomRoleInteractionContents, added to the shared interaction
 * fields.
 */
package com.cytaza.chime.sdk.models.body;

import com.cytaza.chime.sdk.models.response.RoomRoleInteractionContents;

public class RoleInteractionBody extends InteractionBody {
    public RoomRoleInteractionContents content;
}
