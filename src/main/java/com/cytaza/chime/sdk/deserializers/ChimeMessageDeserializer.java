/*
 * Decodes an inbound chat-service frame into a ChimeMessage subclass. Frames whose "body" object
 * has an "error" member go straight to AbstractChimeServiceErrorResponse. Every other frame goes
 * to the type-mapped superclass, which this class configures through two hooks: getTypeMap, a
 * table keyed by ResponseType and RequestType strings, and getDefaultClass. Any exception on
 * either path is rethrown as a JsonParseException with the original as its cause.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cytaza.chime.sdk.models.message.ChatAttachMessage;
import com.cytaza.chime.sdk.models.message.ChatInviteMessage;
import com.cytaza.chime.sdk.models.message.ChatJoinMessage;
import com.cytaza.chime.sdk.models.message.ChatLeaveMessage;
import com.cytaza.chime.sdk.models.message.ChatMessage;
import com.cytaza.chime.sdk.models.message.ChatMuteRequestMessage;
import com.cytaza.chime.sdk.models.message.ChatSubjectMessage;
import com.cytaza.chime.sdk.models.message.ChatUnmuteRequestMessage;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.PongMessage;
import com.cytaza.chime.sdk.models.message.TypingMessage;
import com.cytaza.chime.sdk.models.response.AbstractChimeServiceErrorResponse;
import com.cytaza.chime.sdk.models.response.ChatAcknowledgementResponse;
import com.cytaza.chime.sdk.models.response.ChatAttachAcknowledgementResponse;
import com.cytaza.chime.sdk.models.response.ChatInviteAcknowledgementResponse;
import com.cytaza.chime.sdk.models.response.ChatJoinAcknowledgementResponse;
import com.cytaza.chime.sdk.models.response.DiscoveryResponse;
import com.cytaza.chime.sdk.models.response.GenericChimeResponse;
import com.cytaza.chime.sdk.models.response.ImageUploadUrlResponse;
import com.cytaza.chime.sdk.models.response.InteractionNotifyResponse;
import com.cytaza.chime.sdk.models.response.RoomContentsResponse;
import com.cytaza.chime.sdk.models.response.RoomNotifyMessage;
import com.cytaza.chime.sdk.models.response.RoomsResponse;
import com.cytaza.chime.sdk.models.response.RosterResponse;
import com.cytaza.chime.sdk.models.response.StatusNotifyResponse;
import com.cytaza.chime.sdk.models.response.UnauthorizedResponse;
import com.cytaza.chime.sdk.models.response.UndeliverableResponse;
import com.cytaza.chime.sdk.models.response.UnsupportedClientResponse;
import com.cytaza.chime.sdk.models.response.UserResponse;
import com.cytaza.chime.sdk.models.response.UserSearchResponse;
import com.cytaza.chime.sdk.models.response.UserUpdateResponse;
import com.cytaza.chime.sdk.models.types.RequestType;
import com.cytaza.chime.sdk.models.types.ResponseType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ChimeMessageDeserializer extends AbstractTypeMappedDeserializer {

    @Override
    public Object deserialize(final JsonElement json,
                              final Type typeOfT,
                              final JsonDeserializationContext context) throws JsonParseException {
        // The JsonDeserializer contract returns Object. The typed work lives in deserializeMessage
        // so other code can get a ChimeMessage without a cast.
        return deserializeMessage(json, typeOfT, context);
    }

    @Override
    protected Map<String, Class<? extends ChimeMessage>> getTypeMap() {
        // A new map is built on every call. Response and request keys share this one map, so if a
        // ResponseType and a RequestType rendered to the same string, the later put would silently
        // replace the earlier class.
        return new HashMap<String, Class<? extends ChimeMessage>>() {{
            put(ResponseType.ROSTER.toString(), RosterResponse.class);
            put(ResponseType.UNAUTHORIZED.toString(), UnauthorizedResponse.class);
            put(ResponseType.DISCOVERY.toString(), DiscoveryResponse.class);
            put(ResponseType.STATUS_NOTIFY.toString(), StatusNotifyResponse.class);
            put(ResponseType.UNDELIVERABLE.toString(), UndeliverableResponse.class);
            put(ResponseType.ROOMS.toString(), RoomsResponse.class);
            put(ResponseType.ROOM_CONTENTS.toString(), RoomContentsResponse.class);
            put(ResponseType.USER_SEARCH.toString(), UserSearchResponse.class);
            put(ResponseType.UPLOAD_URL.toString(), ImageUploadUrlResponse.class);
            put(ResponseType.USER_UPDATE.toString(), UserUpdateResponse.class);
            put(ResponseType.CHAT_ACK.toString(), ChatAcknowledgementResponse.class);
            put(ResponseType.CHAT_INVITE_ACK.toString(), ChatInviteAcknowledgementResponse.class);
            put(ResponseType.CHAT_JOIN_ACK.toString(), ChatJoinAcknowledgementResponse.class);
            // The mute, unmute and receipt acknowledgements have no classes of their own. They
            // decode as the plain ChatAcknowledgementResponse, the same class used for CHAT_ACK.
            put(ResponseType.CHAT_MUTE_ACK.toString(), ChatAcknowledgementResponse.class);
            put(ResponseType.CHAT_UNMUTE_ACK.toString(), ChatAcknowledgementResponse.class);
            put(ResponseType.CHAT_RECEIPT_ACK.toString(), ChatAcknowledgementResponse.class);
            put(ResponseType.CHAT_ATTACH_ACK.toString(), ChatAttachAcknowledgementResponse.class);
            put(ResponseType.USER.toString(), UserResponse.class);
            put(ResponseType.UNSUPPORTED_CLIENT.toString(), UnsupportedClientResponse.class);
            put(ResponseType.PONG.toString(), PongMessage.class);
            put(ResponseType.ROOM_NOTIFY.toString(), RoomNotifyMessage.class);
            put(ResponseType.INTERACTION_NOTIFY.toString(), InteractionNotifyResponse.class);
            // From here on the keys come from RequestType. Frames that carry client-style
            // requests, such as chat, typing or subject changes, therefore decode into the
            // request-side message classes.
            put(RequestType.CHAT.toString(), ChatMessage.class);
            put(RequestType.CHAT_INVITE.toString(), ChatInviteMessage.class);
            put(RequestType.CHAT_JOIN.toString(), ChatJoinMessage.class);
            put(RequestType.CHAT_LEAVE.toString(), ChatLeaveMessage.class);
            put(RequestType.CHAT_ATTACH.toString(), ChatAttachMessage.class);
            put(RequestType.CHAT_MUTE.toString(), ChatMuteRequestMessage.class);
            put(RequestType.CHAT_UNMUTE.toString(), ChatUnmuteRequestMessage.class);
            put(RequestType.SUBJECT.toString(), ChatSubjectMessage.class);
            put(RequestType.TYPING.toString(), TypingMessage.class);
        }};
    }
    
    public ChimeMessage deserializeMessage(final JsonElement json,
                                                  final Type typeOfT,
                                                  final JsonDeserializationContext context) throws JsonParseException {
        ChimeMessage message;
        try {
            JsonObject jsonObject = json.getAsJsonObject();
            // The error check runs before any type lookup, so an error body wins over the frame's
            // declared type. For example, a roster frame whose body holds "error" becomes the
            // error response, not a RosterResponse. A "body" that is present but not an object
            // makes getAsJsonObject throw, and that is reported as an unknown message type.
            if (jsonObject.has("body") && jsonObject.getAsJsonObject("body").has("error")) {
                message = context.deserialize(json, AbstractChimeServiceErrorResponse.class);
            } else {
                // Every class the two overrides supply extends ChimeMessage, so the cast matches
                // them. A ClassCastException here would still be wrapped by the catch below.
                message = (ChimeMessage)super.deserialize(json, typeOfT, context);
            }
        } catch (Exception e) {
            // Unlike the auth error deserializer, the message does not include the JSON text. Only
            // the cause is kept.
            throw new JsonParseException("Unknown message type", e);
        }
        return message;
    }

    @Override
    protected Class<? extends ChimeMessage> getDefaultClass() {
        // The fallback class this subclass gives the superclass when a frame's type has no entry
        // in getTypeMap.
        return GenericChimeResponse.class;
    }
}
