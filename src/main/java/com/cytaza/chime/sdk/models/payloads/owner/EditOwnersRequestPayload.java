/*
 * Request body that carries two string lists, one of entries to add as owners and one to remove.
 * The constructor stores both as given.
 */
package com.cytaza.chime.sdk.models.payloads.owner;

import java.util.List;

public class EditOwnersRequestPayload {
    List<String> add;
    List<String> remove;

    public EditOwnersRequestPayload(List<String> add, List<String> remove) {
        this.add = add;
        this.remove = remove;
    }

}
