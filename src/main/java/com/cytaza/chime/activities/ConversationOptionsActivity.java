/*
 * Shows the conversation options screen. It builds its own injection component on top of the
 * parent activity's component and injects itself, then sets the layout and a toolbar with Up
 * enabled and a fixed title.
 */
package com.cytaza.chime.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cytaza.chime.R;

public class ConversationOptionsActivity extends ChimeActivityWithConnection {

    /**
     * Builds the component from the parent activity component on the first call and caches it; get
     * and getComponent both return this instance.
     */
    public ConversationOptionsComponent getConversationOptionsComponent() {
        if (conversationOptionsComponent == null) {
            conversationOptionsComponent = ConversationOptionsComponentImpl.builder()
                    .setComponent((ChimeActivityWithConnection.ActivityComponent) super.getComponent())
                    .build();
        }
        return conversationOptionsComponent;
    }

    private ConversationOptionsComponent conversationOptionsComponent;

    @Override
    public Object get() {
        return getConversationOptionsComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getConversationOptionsComponent();
    }

    public interface ConversationOptionsComponent extends ChimeActivityWithConnection.ActivityComponent {

        void inject(final ConversationOptionsActivity activity);
    }

    public static class ConversationOptionsComponentBuilder {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection happens after super.onCreate and before the layout is set.
        getConversationOptionsComponent().inject(this);

        setContentView(R.layout.activity_conversation_options);

        setSupportActionBar((Toolbar) findViewById(R.id.chime_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.conversation_options_activity_tool_bar_title));
    }
}
