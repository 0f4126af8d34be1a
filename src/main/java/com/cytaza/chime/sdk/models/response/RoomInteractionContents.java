package com.cytaza.chime.sdk.models.response;

/**
 * Abstract base class that represents Room interaction contents.
 */
public abstract class RoomInteractionContents {
}
