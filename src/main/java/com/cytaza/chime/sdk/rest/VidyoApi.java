/*
 * Declares the single endpoint that asks for the Vidyo room of a chat room and decodes the reply
 * as VidyoRoomResponse.
 */
package com.cytaza.chime.sdk.rest;

import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.response.VidyoRoomResponse;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VidyoApi {

    /**
     * The leading slash makes Retrofit resolve this path against the host of the base URL,
     * dropping any path the base URL carries.
     */
    @POST("/vidyo/room/{roomId}")
    ChimeRestCallAdapterFactory.ChimeRestCall<VidyoRoomResponse> getVidyoRoom(@Path("roomId") String roomId) throws ChimeSDKException;
}
