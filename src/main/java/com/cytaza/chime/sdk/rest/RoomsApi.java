/*
 * Declares room endpoints for searching rooms, removing one member and editing owners. Each
 * returns a ChimeRestCall, so errors come back as SDK exceptions raised from execute.
 */
package com.cytaza.chime.sdk.rest;

import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.payloads.owner.EditOwnersRequestPayload;
import com.cytaza.chime.sdk.models.response.RoomsSearchResponse;

import okhttp3.ResponseBody;

import java.util.Date;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RoomsApi {

    @GET("rooms")
    ChimeRestCallAdapterFactory.ChimeRestCall<RoomsSearchResponse> searchRooms(
            @Query("type") String types,
            @Query("limit") int limit,
            @Query("since") Date since,
            @Query("before") Date before,
            @Query("subjectQuery") String subjectQuery
    ) throws ChimeSDKException;

    /**
     * Both ids are placed in the path, and this is a DELETE with no request body.
     */
    @DELETE("rooms/{roomId}/members/{userId}")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> removeMember(@Path("roomId") String roomId, @Path("userId") String userId)
            throws ChimeSDKException;

    /**
     * A POST whose body is the owner edit payload; the raw response body is returned.
     */
    @POST("rooms/{roomId}/owners")
    ChimeRestCallAdapterFactory.ChimeRestCall<ResponseBody> editOwners(@Path("roomId") String roomId, @Body EditOwnersRequestPayload payload)
            throws ChimeSDKException;

}
