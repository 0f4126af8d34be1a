/*
 * Hosts the add-participants screen: it injects through a lazily built component that wraps the
 * parent connection-activity component, inflates its layout and sets up a toolbar with an up
 * arrow. get and getComponent both return that one component. Pressing up hides the soft keyboard
 * and finishes; any other menu item is passed to the superclass.
 */
package com.cytaza.chime.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.cytaza.chime.R;
import com.cytaza.chime.common.injection.component.ActivityComponent;

public class AddParticipantsActivity extends ChimeActivityWithConnection {
    /**
     * Null until the first getComponent3 call, then reused for the life of the activity.
     */
    private AddParticipantsActivityComponent component4;

    @Override
    public Object get() {
        return getComponent3();
    }

    @Override
    public ActivityComponent getComponent() {
        return getComponent3();
    }

    /**
     * Built on first use and then cached. The parent from super.getComponent() must be a
     * ChimeActivityWithConnection.ActivityComponent, or the cast throws ClassCastException.
     */
    public AddParticipantsActivityComponent getComponent3() {
        if (component4 == null) {
            component4 = DaggerAddParticipantsActivityComponent.builder()
                    .chimeActivityWithConnectionComponent(
                            (ChimeActivityWithConnection.ActivityComponent) super.getComponent())
                    .build();
        }
        return component4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getComponent3().inject(this);
        setContentView(R.layout.activity_add_participants);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The decor view's window token is used so the keyboard is hidden no matter which
                // view in the window holds focus.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                handled = true;
                break;
            default:
                // Unhandled ids keep whatever result the superclass reports.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Declares no bindings.
     */
    public static class AddParticipantsActivityModule {
    }

    /**
     * Only adds an inject method for this activity to the parent connection-activity component.
     */
    public interface AddParticipantsActivityComponent extends ChimeActivityWithConnection.ActivityComponent {
        void inject(AddParticipantsActivity addParticipantsActivity);
    }


}
