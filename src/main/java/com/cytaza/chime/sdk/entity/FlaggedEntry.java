/*
 * Message that points at a BaseEntity item and adds a flagged boolean.
 */
package com.cytaza.chime.sdk.entity;

public class FlaggedEntry extends BaseMessage {

    public BaseEntity item;
    public boolean flagged;
}
