/*
 * Lets a host expose its toolbar content and listeners for title and subtitle changes. Each
 * listener receives the expected value and the new one.
 */
package com.cytaza.chime;

import com.cytaza.chime.views.ChimeToolbar;

public interface ToolbarCallbacks {

    interface TitleListener {
        void onChanged(String expectedTitle, String newTitle);
    }

    interface SubtitleListener {
        void onChanged(String expectedSubtitle, String newSubtitle);
    }

    ChimeToolbar.ToolbarContent getToolbarListener();

    TitleListener getTitleListener();

    SubtitleListener getSubtitleListener();
}
