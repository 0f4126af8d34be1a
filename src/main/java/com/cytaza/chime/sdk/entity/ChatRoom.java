/*
 * Plain mutable holder for a room's name, members, admins, type, dates, messages and receipts; it
 * does not extend EntityBase, so it carries no external id.
 */
package com.cytaza.chime.sdk.entity;

import java.util.Date;
import java.util.List;

public class ChatRoom {

    public String roomName;
    public List<String> members;
    public List<String> admins;
    public String description;
    public ConversationType type;
    public Date created;
    public Date modified;
    public List<BaseMessage> messages;
    public List<ReceiptBase> receipts;
}
