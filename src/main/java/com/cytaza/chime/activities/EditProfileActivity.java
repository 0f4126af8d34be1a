/*
 * Shows the profile editing screen. It builds and caches its own injection component over the
 * parent activity component and injects itself in onCreate. It then sets the layout, a toolbar
 * with Up enabled and a title, and inflates its options menu.
 */
package com.cytaza.chime.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.cytaza.chime.R;

public class EditProfileActivity extends ChimeActivityWithConnection {

    /**
     * Built on the first call from the parent activity component and cached, so get and
     * getComponent always return the same instance.
     */
    public EditProfileComponent getEditProfileComponent() {
        if (editProfileComponent == null) {
            editProfileComponent = EditProfileComponentImpl.builder()
                    .setActivityModule((ChimeActivityWithConnection.ActivityComponent) super.getComponent())
                    .build();
        }
        return editProfileComponent;
    }

    private EditProfileComponent editProfileComponent;

    @Override
    public Object get() {
        return getEditProfileComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getEditProfileComponent();
    }

    public interface EditProfileComponent extends ChimeActivityWithConnection.ActivityComponent {

        void inject(final EditProfileActivity activity);
    }

    public static class EditProfileComponentBuilder {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs after super.onCreate and before initView sets the layout.
        getEditProfileComponent().inject(this);

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Adds this screen's menu items before the base class handles the menu.
        getMenuInflater().inflate(R.menu.menu_edit_profile_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void initView() {
        setContentView(R.layout.activity_edit_profile);

        setSupportActionBar((Toolbar) findViewById(R.id.chime_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.edit_profile_activity_title);
    }
}
