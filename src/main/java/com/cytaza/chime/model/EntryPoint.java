/*
 * Nine field-less constants, told apart only by name and ordinal.
 */
package com.cytaza.chime.model;

public enum EntryPoint {
  MyGroupsBrowse,
  PublicGroupsBrowse,
  GroupsBrowse,
  GroupsSearch,
  Conversations,
  Notification,
  NewMessageAutoComplete,
  NewMessageCreateGroupButton,
  Share
}
