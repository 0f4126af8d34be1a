/*
 * Mutable per-user summary with display fields, an unread count, archive, pin and block flags, and
 * a map of receipts keyed by string.
 */
package com.cytaza.chime.sdk.entity;

import java.util.Map;

public class UserInfo {

    public String name;
    public String avatarUrl;
    public String lastMessage;
    public int unreadCount;
    public boolean archived;
    public boolean pinned;
    public boolean blocked;
    public String description;
    public String creatorId;
    public Map<String, ReceiptBase> receipts;
}
