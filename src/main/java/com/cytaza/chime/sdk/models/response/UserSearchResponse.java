/*
 * Holds a user-search reply whose body carries the matched users as a list of strings.
 */
package com.cytaza.chime.sdk.models.response;

import java.util.List;

public class UserSearchResponse extends ChimeResponse {

    public UserSearchResponseBody body;

    public class UserSearchResponseBody {

        public List<String> users;

    }

}
