/*
 * Holds lists of member and admin strings for a chat, plus the inherited external id.
 */
package com.cytaza.chime.sdk.entity;

import java.util.List;

public class ChatMembers extends EntityBase {

    public List<String> members;
    public List<String> admins;
}
