/*
 * Message subtype that adds a list of recipient strings to the inherited message fields.
 */
package com.cytaza.chime.sdk.entity;

import java.util.List;

public class GroupMessage extends BaseMessage {

    public List<String> recipients;
}
