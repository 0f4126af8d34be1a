/*
 * Holds a user-update reply, reusing the shared UserResponseBody shape for its body.
 */
package com.cytaza.chime.sdk.models.response;

public class UserUpdateResponse extends ChimeResponse {

    public UserResponseBody body;

}
