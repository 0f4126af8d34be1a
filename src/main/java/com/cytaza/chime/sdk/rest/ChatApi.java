/*
 * Declares the chat REST endpoints: each method posts a JSON payload to a path built from the chat
 * or room id and returns a ChimeRestCall. ChimeRestCallAdapterFactory accepts that return type,
 * and its execute turns error bodies into SDK exceptions. Each endpoint pins its own Version
 * header.
 */
package com.cytaza.chime.sdk.rest;

import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.payloads.HideInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.JoinInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.JoinInteractionResponsePayload;
import com.cytaza.chime.sdk.models.payloads.LeaveInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.MuteUnmuteInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.SubjectInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.TextInteractionRequestPayload;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Every method must return ChimeRestCall, because ChimeRestCallAdapterFactory.get throws
 * IllegalArgumentException for any other return type.
 */
public interface ChatApi {

    /**
     * The type argument JoinInteractionResponsePayload is the response type the adapter reports,
     * so the converter decodes the success body into it, unlike the ResponseBody methods, which
     * get the raw body.
     */
    @Headers("Version: 1")
    @POST("chat-join/{id}")
    ChimeRestCallAdapterFactory.ChimeRestCall<JoinInteractionResponsePayload> joinChat(@Path("id") String id, @Body JoinInteractionRequestPayload joinInteractionRequestPayload)
            throws ChimeSDKException;

    /**
     * Only this endpoint sends Version 2; the others send Version 1, so the header has to be
     * changed per method, not globally.
     */
    @Headers("Version: 2")
    @POST("chat/{id}")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> sendMessage(@Path("id") String id, @Body TextInteractionRequestPayload textInteractionRequestPayload)
            throws ChimeSDKException;

    @Headers("Version: 1")
    @POST("room-hide/{id}")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> hideRoom(@Path("id") String id, @Body HideInteractionRequestPayload hidePayload)
            throws ChimeSDKException;

    @Headers("Version: 1")
    @POST("chat-leave/{id}")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> leaveChat(@Path("id") String id, @Body LeaveInteractionRequestPayload leavePayload)
            throws ChimeSDKException;

    /**
     * Mute and unmute share MuteUnmuteInteractionRequestPayload and differ only in the path
     * segment.
     */
    @Headers("Version: 1")
    @POST("chat-mute/{id}")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> muteChat(@Path("id") String id, @Body MuteUnmuteInteractionRequestPayload mutePayload)
            throws ChimeSDKException;


    @Headers("Version: 1")
    @POST("chat-subject/{id}")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> setSubject(@Path("id") String id, @Body SubjectInteractionRequestPayload subjectPayload)
            throws ChimeSDKException;

    @Headers("Version: 1")
    @POST("chat-unmute/{id}")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> unmuteChat(@Path("id") String id, @Body MuteUnmuteInteractionRequestPayload unmutePayload)
            throws ChimeSDKException;


}
