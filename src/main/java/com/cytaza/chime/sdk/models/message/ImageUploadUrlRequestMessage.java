/*
 * Shared base of the chat and identity upload url requests. It sets the upload url request type
 * and puts the content type into a body that is created once and cannot be replaced, since the
 * field is final. Subclasses supply the destination and, in the chat variant, an optional room id
 * sent as "room".
 */
package com.cytaza.chime.sdk.models.message;

import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.models.types.RequestType;

public abstract class ImageUploadUrlRequestMessage extends ChimeRequestMessage {

    public class UploadUrlRequestBody {
        @SerializedName("contentType")
        public String contentType;
        @SerializedName("room")
        public String roomId;
    }

    public String type = RequestType.UPLOAD_URL.toString();
    public final UploadUrlRequestBody body;

    public ImageUploadUrlRequestMessage(String contentType, ChimeAuthCredential credential) {
        super(credential);
        body = new UploadUrlRequestBody();
        body.contentType = contentType;
    }

}
