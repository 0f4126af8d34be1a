/*
 * Hosts the settings screen. On first request it builds its own injector from the parent
 * activity's component, then injects the tracker and inflates the settings layout with a toolbar
 * whose up arrow closes the screen. The tracker is flushed when the activity is destroyed.
 */
package com.cytaza.chime.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cytaza.chime.R;
import com.cytaza.chime.common.store.MixpanelTracker;

import javax.inject.Inject;

public class SettingsActivity extends ChimeActivity {

  public interface SettingsInjector extends ActivityComponent {
    void inject(SettingsActivity activity);
  }

  public static class Placeholder {
  }

  @Inject MixpanelTracker presenter;
  private SettingsInjector component;

  @Override
  public SettingsInjector getComponent() {
    // Built once and cached, so repeated calls return the same injector, including the call
    // onCreate makes before injection.
    if (component == null) {
      component = SettingsActivityComponent.newBuilder()
              .setComponent((ActivityComponent) super.getComponent())
              .build();
    }
    return component;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection has to happen here, because onDestroy relies on the injected tracker being
    // non-null.
    getComponent().inject(this);
    setContentView(R.layout.activity_settings);
    Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue;
    // The toolbar's up arrow arrives as android.R.id.home; finishing closes this screen, and
    // returning true marks the event as handled.
    if (item.getItemId() == android.R.id.home) {
      finish();
      retValue = true;
    } else {
      retValue = super.onOptionsItemSelected(item);
    }

    return retValue;
  }

  @Override public void onDestroy() {
    // Pending tracker data is flushed before the superclass tears the activity down.
    presenter.flush();
    super.onDestroy();
  }
}
