/*
 * Synchronous facade over the REST interfaces for rooms, chat interactions, files and the VidyoApi
 * room lookup. Each method builds a Retrofit call and runs it with execute() on the calling
 * thread. It either returns the raw Response or passes the body to a mapper that yields a
 * TimestampedValue. The methods share no state beyond the injected APIs and logger. getInstance
 * keeps one lazily built process-wide instance obtained from the dependency-injection component.
 */
package com.cytaza.chime.sdk.client;

import android.content.Context;

import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.injection.ChimeServiceComponent;
import com.cytaza.chime.sdk.entity.MediaUrl;
import com.cytaza.chime.sdk.entity.PermissionSet;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UploadUrlEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.mapper.DownloadUrlMapper;
import com.cytaza.chime.sdk.mapper.FileAttachmentConfigMapper;
import com.cytaza.chime.sdk.mapper.RoomsDtoProcessor;
import com.cytaza.chime.sdk.mapper.UploadUrlMapper;
import com.cytaza.chime.sdk.models.payloads.HideInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.JoinInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.JoinInteractionResponsePayload;
import com.cytaza.chime.sdk.models.payloads.LeaveInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.MuteUnmuteInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.SubjectInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.TextInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.owner.EditOwnersRequestPayload;
import com.cytaza.chime.sdk.models.response.FileAttachmentConfigResponse;
import com.cytaza.chime.sdk.models.response.GenerateUploadUrlResponse;
import com.cytaza.chime.sdk.models.response.GetDownloadUrlResponse;
import com.cytaza.chime.sdk.models.response.RESTInteractionResponse;
import com.cytaza.chime.sdk.models.response.RoomsSearchResponse;
import com.cytaza.chime.sdk.models.response.VidyoRoomResponse;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.ChatVisibility;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;

import java.util.Date;
import java.util.List;

import retrofit2.Response;

/**
 * This Service should be used to access the Chime API when using the Chime app.
 */
public class ChimeService {
    /**
     * Set once by getInstance and never reset; instances made with the public constructor are
     * independent of it.
     */
    private static ChimeService instance;

    private final RoomsApi roomApi;
    private final ChatApi interactionApi;
    private final FileService fileApi;
    private final VidyoApi ownerApi;
    private final Logger2 logger;

    /**
     * Used by ChimeServiceFactory; the arguments are stored as given, with no null checks.
     */
    public ChimeService(RoomsApi roomsApi,
                         ChatApi chatApi,
                         FileService fileService,
                        VidyoApi vidyoApi,
                         Logger2 logger) {

        this.roomApi = roomsApi;
        this.interactionApi = chatApi;
        this.fileApi = fileService;
        this.ownerApi = vidyoApi;
        this.logger = logger;
    }


    /**
     * execute() blocks until the HTTP exchange completes, so on Android none of these methods can
     * run on the main thread. Retrofit's body() is null for a non-2xx status, so this method can
     * return null.
     */
    public VidyoRoomResponse getVidyoRoom(String id) throws ChimeSDKException {
        return (VidyoRoomResponse) ownerApi.getVidyoRoom(id).execute().body();
    }

    public Response fetchRoomInfo(String roomId, String userId) throws ChimeSDKException {
        return roomApi.removeMember(roomId, userId).execute();
    }

    /**
     * Methods that return a Response hand back the raw Retrofit result, and callers must check its
     * status and body themselves.
     */
    public Response editOwners(String id, EditOwnersRequestPayload editOwnersRequestPayload) throws ChimeSDKException {
        return roomApi.editOwners(id, editOwnersRequestPayload).execute();
    }

    public Response sendText(String id, TextInteractionRequestPayload textInteractionRequestPayload) throws ChimeSDKException {
        return interactionApi.sendMessage(id, textInteractionRequestPayload).execute();
    }

    /**
     * The same payload goes to muteChat when mute is true and to unmuteChat otherwise.
     */
    public Response setMuted(String id, MuteUnmuteInteractionRequestPayload muteUnmuteInteractionRequestPayload, boolean mute) throws ChimeSDKException {
        return mute ? interactionApi.muteChat(id, muteUnmuteInteractionRequestPayload).execute() : interactionApi.unmuteChat(id, muteUnmuteInteractionRequestPayload).execute();
    }

    public Response hideInteraction(String id, HideInteractionRequestPayload hideInteractionRequestPayload) throws ChimeSDKException {
        return interactionApi.hideRoom(id, hideInteractionRequestPayload).execute();
    }

    public Response setSubject(String id, SubjectInteractionRequestPayload subjectInteractionRequestPayload) throws ChimeSDKException {
        return interactionApi.setSubject(id, subjectInteractionRequestPayload).execute();
    }

    /**
     * The raw response, whatever its status, is wrapped together with the logger in a
     * RESTInteractionResponse for the caller to unpack.
     */
    public RESTInteractionResponse<JoinInteractionResponsePayload> joinInteraction(String id, JoinInteractionRequestPayload joinInteractionRequestPayload) throws ChimeSDKException {
        return new RESTInteractionResponse<>(interactionApi.joinChat(id, joinInteractionRequestPayload).execute(), this.logger);
    }

    public Response leaveInteraction(String id, LeaveInteractionRequestPayload leaveInteractionRequestPayload) throws ChimeSDKException {
        return interactionApi.leaveChat(id, leaveInteractionRequestPayload).execute();
    }

    /**
     * chatVisibility is converted with getValue() before the call, so it must not be null. The
     * body is cast to RoomsSearchResponse and processed by RoomsDtoProcessor.
     */
    public TimestampedValue<List<RoomDetails>> searchRooms(ChatVisibility chatVisibility, int count, Date start, Date end, String query) throws ChimeSDKException {
        return RoomsDtoProcessor.processRoomsSearchResponse((RoomsSearchResponse) this.roomApi.searchRooms(chatVisibility.getValue(), count, start, end, query).execute().body());
    }

    /**
     * As in getDownloadUrl and getFileAttachmentConfig, the mapper receives the body directly,
     * which is null for a non-2xx status.
     */
    public TimestampedValue<UploadUrlEntity> requestUploadUrl(String fileName, String contentType) throws ChimeSDKException {
        return UploadUrlMapper.toUploadUrl((GenerateUploadUrlResponse) this.fileApi.generateUploadUrl(fileName, contentType).execute().body());
    }

    public TimestampedValue<MediaUrl> getDownloadUrl(String fileId) throws ChimeSDKException {
        return DownloadUrlMapper.toDownloadUrl((GetDownloadUrlResponse) this.fileApi.getDownloadUrl(fileId).execute().body());
    }

    public TimestampedValue<PermissionSet> getFileAttachmentConfig() throws ChimeSDKException {
        return FileAttachmentConfigMapper.toFileAttachmentConfig((FileAttachmentConfigResponse) this.fileApi.getConfig().execute().body());
    }

    /**
     * The method is synchronized on the class, so concurrent first calls build only one instance.
     * The application context is used for the component lookup, and later calls ignore the context
     * entirely.
     */
    public synchronized static ChimeService getInstance(Context context) {
        if (instance == null) {
            instance = ComponentUtils.getComponent(context.getApplicationContext(), ChimeServiceComponent.class).chimeService();
        }

        return instance;
    }
}
