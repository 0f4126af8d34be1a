/*
 * Lists the known push notification types, each paired with the name carried in a push intent's
 * type extra.
 */
package com.cytaza.chime.notifications;

/* Known types of push notifications */
public enum NotificationType {
  CHAT("chat"), CHAT_ATTACH("chat-attach"), CHAT_INVITE("chat-invite"), CHAT_LEAVE(
          "chat-leave"), CHAT_JOIN("chat-join"), CHAT_MUTE("chat-mute"), CHAT_UNMUTE(
          "chat-unmute"), CHAT_SUBJECT_CHANGE("chat-subject"), CHAT_ROLE("chat-role"), CHAT_KICK(
          "chat-kick"), ROOM_NOTIFY("room-notify"), UNKNOWN("unknown");

  public String type;

  NotificationType(String name) {
    this.type = name;
  }

  /**
   * A case-sensitive linear scan; a null or unmatched name returns UNKNOWN and never throws.
   */
  public static NotificationType fromType(String typeName) {
    NotificationType result = UNKNOWN;
    for (NotificationType nt : values()) {
      if (nt.type.equals(typeName)) {
        result = nt;
        break;
      }
    }
    return result;
  }
}
