/*
 * Builds a chat request that posts one attachment to a room. Without an identity token, the given
 * content type and url are sent as they are. With a token, the caller's url is sent as filePath,
 * url is set to an empty string, the content type is fixed to "image/png" and the token goes into
 * the body. The shorter constructor passes a null token, so it always takes the first path.
 */
package com.cytaza.chime.sdk.models.message;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.body.ChimeBody;
import com.cytaza.chime.sdk.models.types.RequestType;

import java.util.List;

public class ChatAttachMessage extends ChatServiceRequestMessage implements ChimeRoomMessage {

  /**
   * Fields the constructors below don't set stay null when sent, the boxed Long fileSize included.
   */
  public class ChatAttachment {
    @SerializedName("contentType")
    public String contentType;
    @SerializedName("fileContentType")
    public String fileContentType;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("fileSize")
    public Long fileSize;
    @SerializedName("filePath")
    public String filePath;
    public String url;
    }

  public class ChatAttachBody extends ChimeBody {
    public List<String> recipients;
    public String room;
    public String actor;
    public ChatAttachment attachments;
    @SerializedName("identityToken")
    public String identityToken;
  }

  public final String type = RequestType.CHAT_ATTACH.toString();
  public ChatAttachBody body;

  public ChatAttachMessage(String messageId, String room, List<String> recipients, String contentType,
    String url, ChimeAuthCredential credential, String identityToken) throws ChimeSDKException {
    super(messageId, credential);
    body = new ChatAttachBody();
    // Guava's ImmutableList throws NullPointerException if recipients is null or holds a null
    // entry, and this happens before the room is set. The copy also keeps the body unaffected by
    // later changes to the caller's list.
    body.recipients = ImmutableList.<String>builder().addAll(recipients).build();
    body.room = room;
    ChatAttachment chatAttachment = new ChatAttachment();
    // isNullOrEmpty treats null and "" alike. An empty token therefore selects the plain content
    // type and url path, just as a null one does.
    if (Strings.isNullOrEmpty(identityToken)) {
        chatAttachment.contentType = contentType;
        chatAttachment.url = url;
    } else {
        // TODO what content type should we be setting here?
        chatAttachment.contentType = "image/png";
        chatAttachment.url = "";
        chatAttachment.filePath = url;
        body.identityToken = identityToken;
    }
    body.attachments = chatAttachment;
  }

  /**
   * Same as the seven-argument constructor with a null identityToken. The message id must be
   * non-null, or ChimeRequestMessage throws IllegalArgumentException.
   */
  public ChatAttachMessage(String messageId, String room, List<String> recipients, String contentType,
     String url, ChimeAuthCredential credential) throws ChimeSDKException {
      this(messageId, room, recipients, contentType, url, credential, null);
  }


  @Override
  public String getRoom() {
      return body != null ? body.room : null;
  }
}
