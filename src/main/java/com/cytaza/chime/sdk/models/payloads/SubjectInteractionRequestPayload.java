/*
 * Request payload that sets a room's subject and organisation; isPublic is sent under the JSON key
 * public, which is a Java keyword.
 */
package com.cytaza.chime.sdk.models.payloads;

import com.google.gson.annotations.SerializedName;

public class SubjectInteractionRequestPayload {
    public String room;
    public String subject;
    public String org;

    @SerializedName("public")
    public Boolean isPublic;
}
