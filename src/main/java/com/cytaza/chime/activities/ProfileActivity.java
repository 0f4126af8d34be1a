/*
 * Hosts a user's profile screen for the USER_ID extra, and adds an edit action to the toolbar only
 * when the EDITABLE_PROFILE extra is true. onCreate injects dependencies from a lazily built
 * component, reads both extras, then sets up the toolbar and a ToolbarTextUpdater exposed through
 * getToolbarHelper.
 */
package com.cytaza.chime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cytaza.chime.R;
import com.cytaza.chime.views.ChimeToolbar;

import dagger.Module;

public class ProfileActivity extends ChimeActivityWithConnection {

    protected ChimeToolbar.ToolbarContent toolbarHelper;
    protected String userId;
    protected boolean editable;
    private ProfileActivityComponent component;

    @Override
    public Object get() {
        return getProfileComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getProfileComponent();
    }

    public ChimeToolbar.ToolbarContent getToolbarHelper() {
        return toolbarHelper;
    }

    /**
     * Cached after the first call, and get() and getComponent() both return it.
     */
    public ProfileActivityComponent getProfileComponent() {
        if (component == null) {
            component = DaggerProfileComponent.builder()
                    .chimeAppComponent((ChimeActivityWithConnection.ActivityComponent) super.getComponent())
                    .build();
        }

        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getProfileComponent().inject(this);

        // Both extras are read before initViews, which depends on editable for the title. editable
        // defaults to false when the extra is absent.
        userId = getIntent().getStringExtra("USER_ID");

        editable = getIntent().getBooleanExtra("EDITABLE_PROFILE", false);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (editable) {
            getSupportActionBar().setTitle(R.string.editable_profile_activity_label);
        }

        int iconSize = getResources().getDimensionPixelSize(R.dimen.profile_activity_subtitle_icon_size);
        // The icon size comes from the subtitle-icon dimension, and the helper is given this
        // toolbar to update.
        toolbarHelper = new ChimeToolbar.ToolbarTextUpdater(toolbar, iconSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The edit menu is inflated only for an editable profile, so
        // profile_activity_menu_action_edit can only be selected in that case.
        if (editable) {
            inflater.inflate(R.menu.menu_profile_activity, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.profile_activity_menu_action_edit:
                // EditProfileActivity is started without extras, and this activity stays open
                // underneath it.
                Intent startIntent = new Intent(this, EditProfileActivity.class);
                startActivity(startIntent);
                break;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Module
    public static class ProfileActivityModule {
    }

    public interface ProfileActivityComponent extends ChimeActivityWithConnection.ActivityComponent {
        void inject(ProfileActivity profileActivity);
    }
}
