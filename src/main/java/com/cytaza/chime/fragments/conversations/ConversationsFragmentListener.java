package com.cytaza.chime.fragments.conversations;

import com.cytaza.chime.model.PresenceModel;

/**
 * Connection callbacks for the conversation list, handed to MainActivity by ConversationsFragment.
 */
public class ConversationsFragmentListener {
    private final PresenceModel presenceModel;

    public ConversationsFragmentListener(PresenceModel presenceModel) {
        this.presenceModel = presenceModel;
    }

    /**
     * Watches the presence of the users shown again, now that the connection is back.
     */
    public void onConnected() {
        presenceModel.refreshWatch();
    }

    /**
     * Nothing to do; the list keeps showing the rooms stored locally.
     */
    public void onDisconnected() {
    }
}
