/*
 * Interaction contents for an attachment, holding one nested Attachment with its size, content
 * types, URL, file name and path.
 */
package com.cytaza.chime.sdk.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class that represents the room interaction contents for an Attachment.
 */
public class RoomAttachmentInteractionContents extends RoomInteractionContents {
    /**
     * A single Attachment object, not a list.
     */
    public Attachment attachments;

    public static class Attachment {
        /**
         * Boxed Long, so it is null rather than zero when the size is absent.
         */
        @SerializedName("fileSize")
        public Long fileSize;
        @SerializedName("contentType")
        public String contentType;
        public String url;
        @SerializedName("fileName")
        public String fileName;
        @SerializedName("filePath")
        public String filePath;
        @SerializedName("fileContentType")
        public String fileContentType;
    }

}
