/*
 * Message that carries a list of UserRole entries taken from RoomRoleInteractionContents.
 */
package com.cytaza.chime.sdk.entity;

import com.cytaza.chime.sdk.models.response.RoomRoleInteractionContents;

import java.util.List;

/**
 * User roles updated.
 */
public class RoomRoleUpdate extends BaseMessage {

    public List<RoomRoleInteractionContents.UserRole> roles;
}
