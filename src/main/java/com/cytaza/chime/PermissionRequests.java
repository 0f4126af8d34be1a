package com.cytaza.chime;

/**
 * Identifies the permission requests made across the app.
 */
public class PermissionRequests {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    public enum Permission {
        EditProfileFragmentAvatarStorage,
        ShareActivityStorage,
        AddParticipantsFragmentContacts,
        ConversationContentFragmentContacts,
        ConversationContentFragmentStorage,
        ConversationContentFragmentCamera,
        ImageViewActivityStorage
    }
}
