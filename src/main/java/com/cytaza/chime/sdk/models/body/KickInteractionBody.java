/*
 * Interaction whose content is a UserIdInteractionContents, added to the shared interaction
 * fields.
 */
package com.cytaza.chime.sdk.models.body;

import com.cytaza.chime.sdk.models.response.UserIdInteractionContents;

public class KickInteractionBody extends InteractionBody {
    public UserIdInteractionContents content;
}
