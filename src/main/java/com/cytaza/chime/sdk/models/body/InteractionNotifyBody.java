/*
 * Pairs a room with one interaction payload that belongs to it.
 */
package com.cytaza.chime.sdk.models.body;

import com.cytaza.chime.sdk.models.response.Room;

public class InteractionNotifyBody {
    public Room room;
    public InteractionBody interaction;
}
