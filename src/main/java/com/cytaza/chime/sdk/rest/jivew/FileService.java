package com.cytaza.chime.sdk.rest.jivew;

import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.response.FileAttachmentConfigResponse;
import com.cytaza.chime.sdk.models.response.GenerateUploadUrlResponse;
import com.cytaza.chime.sdk.models.response.GetDownloadUrlResponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Defines our REST interface using Retrofit conventions. These methods will be implemented by Retrofit and
 * HTTP requests will be executed as they are invoked.
 */
public interface FileService {
    @GET("api/config")
    JiveWRestCallAdapterFactory.JiveWRestCall<FileAttachmentConfigResponse> getConfig() throws ChimeSDKException;

    /**
     * filePath is inserted without URL encoding, so the caller must pass an already encoded path;
     * slashes in it become extra path segments under api/.
     */
    @GET("api/{filePath}")
    JiveWRestCallAdapterFactory.JiveWRestCall<GetDownloadUrlResponse> getDownloadUrl(@Path(value = "filePath", encoded = true) String filePath) throws ChimeSDKException;

    /**
     * roomId is URL-encoded into the path and fileName is sent as a query parameter; the POST
     * carries no body.
     */
    @POST("api/{roomId}/generateUploadUrl")
    JiveWRestCallAdapterFactory.JiveWRestCall<GenerateUploadUrlResponse> generateUploadUrl(@Path("roomId") String roomId,
                                                               @Query("fileName") String fileName) throws ChimeSDKException;
}
