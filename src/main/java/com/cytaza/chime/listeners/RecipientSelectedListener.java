package com.cytaza.chime.listeners;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.cytaza.chime.adapters.SearchAdapter;
import com.cytaza.chime.model.RecipientFilter;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.utils.ChipAvatarLoader;
import com.cytaza.chime.views.ChimeRecipientEditTextView;

import java.util.List;

/**
 * Loads an avatar onto a newly created chip when the recipient
 * matches a user among the search adapter's suggestions.
 */
public class RecipientSelectedListener implements ChimeRecipientEditTextView.OnChipCreatedListener {

    private RecipientEditTextView recipientView;
    private SearchAdapter model;

    public RecipientSelectedListener(RecipientEditTextView recipientView, SearchAdapter model) {
        this.recipientView = recipientView;
        this.model = model;
    }

    /**
     * Compares the recipient against each suggestion's user id by exact string equality. Nothing
     * is loaded when there are no suggestions or no match.
     */
    @Override
    public void onChipCreated(final RecipientEntry recipient) {
        List<RecipientFilter.Suggestion> suggestions = model.getSuggestions();

        if (suggestions != null) {
            for (RecipientFilter.Suggestion suggestion : suggestions) {
                final UserEntity user = suggestion.userEntity;
                String name = recipient.getLookupKey();
                if (user != null && name != null && name.equals(user.externalId)) {
                    // Posting defers the load until after chip creation returns. The load then
                    // runs on the view's UI thread.
                    recipientView.post(new Runnable() {
                        @Override
                        public void run() {
                            ChipAvatarLoader.loadChipAvatar(recipientView, user, recipient);
                        }
                    });
                    // Only the first matching suggestion loads an avatar.
                    break;
                }
            }
        }
    }
}
