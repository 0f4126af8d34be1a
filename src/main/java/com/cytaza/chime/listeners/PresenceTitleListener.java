/*
 * Sits between callers and a wrapped toolbar content. It remembers the last title, the last
 * subtitle and the other participant's presence, then repaints the wrapped toolbar after each
 * change. A known presence takes over the subtitle and icon. Otherwise the icon is cleared and the
 * caller's subtitle is shown.
 */
package com.cytaza.chime.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.utils.PresenceIndicatorUtils;
import com.cytaza.chime.views.ChimeToolbar;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class implements ToolbarContent and ensures that
 * non-presence-information sent to the class will be present in the view.
 * It will also watch presence, and update the subtitle and icon appropriately.
 */
public class PresenceTitleListener implements ChimeToolbar.ToolbarContent {

    protected static final Logger2 logger = new Logger2();
    private final Context context;
    private final String currentUserId;
    /**
     * Holds the presence of the participant who is not the current user. It stays null until the
     * first update arrives.
     */
    private final AtomicReference<PresenceEntity.Presence> presence = new AtomicReference<>(null);
    private final ChimeToolbar.ToolbarContent toolbar;
    private final AtomicReference<String> title = new AtomicReference<>(null);
    private final AtomicReference<String> subtitle = new AtomicReference<>(null);

    public PresenceTitleListener(Context context, PresenceModel presenceModel, String currentUserId, ChimeToolbar.ToolbarContent toolbar) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.toolbar = toolbar;
        // Presence updates arrive through this registered listener and go to the synchronized
        // onPresenceChanged.
        presenceModel.setListener(new PresenceModel.PresenceUpdateListener() {
            @Override
            public void onPresenceUpdated(Map<String, PresenceEntity.Presence> updatedPresence) {
                onPresenceChanged(updatedPresence);
            }
        });
    }

    @Override
    public synchronized void setTitleText(String title) {
        this.title.set(title);
        updateToolbar();
    }

    @Override
    public synchronized void setSubtitleText(String subtitle) {
        this.subtitle.set(subtitle);
        updateToolbar();
    }

    @Override
    public void setIcon(Drawable icon) {
        // Icons come only from presence, so callers cannot set one directly.
        throw new UnsupportedOperationException();
    }

    /**
     * Synchronized like the two setters, so toolbar repaints never interleave. currentUserId must
     * not be null, since equals is called on it.
     */
    synchronized void onPresenceChanged(Map<String, PresenceEntity.Presence> updatedPresence) {
        // More than two entries are only logged, and processing continues.
        if (updatedPresence.size() > 2) {
            logger.error("PresenceAwareOnToolbarTitleChangedListener", "PresenceAwareOnToolbarTitleChangedListener is receiving presence for more than 2 participants." +
                    " This should not happen.");
        }
        //find the presence that doesn't belong to the current user
        for (Map.Entry<String, PresenceEntity.Presence> entry : updatedPresence.entrySet()) {
            // The toolbar repaints once for each entry not owned by the current user. If several
            // such entries exist, the last one iterated is kept.
            if (!currentUserId.equals(entry.getKey())) {
                presence.set(entry.getValue());
                updateToolbar();
            }
        }
    }

    /**
     * Called only from synchronized methods, so the three reads see a consistent snapshot.
     */
    private void updateToolbar() {
        PresenceEntity.Presence presence = this.presence.get();
        String title = this.title.get();
        String subtitle = this.subtitle.get();
        // A null title leaves the wrapped toolbar's title as it was.
        if (title != null) {
            toolbar.setTitleText(title);
        }
        // An UNKNOWN state counts the same as no presence, so the stored subtitle shows instead.
        if (presence != null && presence.state != PresenceEntity.Presence.PresenceState.UNKNOWN) {
            toolbar.setSubtitleText(PresenceIndicatorUtils.getPresenceText(context, presence));
            toolbar.setIcon(PresenceIndicatorUtils.getPresenceDrawable(context, presence));
        } else {
            // The cast fixes the argument type as Drawable, so null clears the icon.
            toolbar.setIcon((Drawable) null);
            if (subtitle != null) {
                toolbar.setSubtitleText(subtitle);
            }
        }
    }
}
