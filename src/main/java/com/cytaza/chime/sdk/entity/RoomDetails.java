/*
 * Mutable room summary with a name, topic, count, type, public flag, parent message, dates, tags
 * and a list of UserInfo participants.
 */
package com.cytaza.chime.sdk.entity;

import java.util.Date;
import java.util.List;

public class RoomDetails extends EntityBase {

    public String name;
    public String description;
    public String topic;
    public int count;
    public ConversationType type;
    public boolean isPublic;
    public BaseMessage parent;
    public Date created;
    public Date modified;

    public List<String> tags;
    public List<UserInfo> participants;
}
