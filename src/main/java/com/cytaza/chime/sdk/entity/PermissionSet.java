/*
 * Holds a set of allowed strings, a set of denied strings and a version number. The constructor
 * stores the sets as given, with no copy or null check, so the caller keeps the same set objects.
 */
package com.cytaza.chime.sdk.entity;

import java.util.Set;

public class PermissionSet {

    public final Set<String> allowed;
    public final Set<String> denied;
    public final long version;

    public PermissionSet(final Set<String> allowed, final Set<String> denied, final long version) {
        this.allowed = allowed;
        this.denied = denied;
        this.version = version;
    }
}
