/*
 * Payload of a chat send: recipients, text and target room. "org" and "public" are the wire names
 * of orgId and isPublic, which stay null unless set.
 */
package com.cytaza.chime.sdk.models.body;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatBody extends ChimeBody {
    public List<String> recipients;
    public String text;
    public String room;
    @SerializedName("org")
    public String orgId;
    @SerializedName("public")
    public Boolean isPublic;
    public String actor;
}
