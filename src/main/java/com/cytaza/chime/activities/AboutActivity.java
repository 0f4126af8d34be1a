/*
 * Shows the about screen: a toolbar whose up arrow finishes the activity, a version label, buttons
 * for FAQ, terms and privacy, and a logo that animates in after a delay. get, getComponent and
 * getComponent2 all return one lazily built injection component, and onCreate injects before
 * inflating the layout. Terms and privacy open WebViewActivity with a section number, while the
 * FAQ first tries an external app that can view its URL. The logo animation is loaded in onCreate
 * but started only the first time the window gains focus.
 */
package com.cytaza.chime.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.AboutLink;
import com.cytaza.chime.common.injection.component.ActivityComponent;
import com.cytaza.chime.utils.AppVersion;
import com.cytaza.chime.utils.PackageUtils;

public class AboutActivity extends ChimeActivity {

    private Animation logoAnimation;
    private AboutActivityComponent component2;
    /**
     * Ensures the logo animation is posted only once per activity instance, even though
     * onWindowFocusChanged fires again each time focus returns to the window.
     */
    private boolean logoAnimationStarted;

    /**
     * Both get and getComponent route through getComponent2, so every caller receives the same
     * cached component.
     */
    @Override
    public Object get() {
        return getComponent2();
    }

    @Override
    public ActivityComponent getComponent() {
        return getComponent2();
    }

    /**
     * Built on first use and then cached. The parent component from super.getComponent() must be a
     * ChimeActivity.ActivityComponent, or the cast throws ClassCastException.
     */
    public AboutActivityComponent getComponent2() {
        if (component2 == null) {
            component2 = DaggerAboutComponent.builder()
                    .setComponent((ChimeActivity.ActivityComponent) super.getComponent())
                    .build();
        }
        return component2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getComponent2().inject(this);

        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppVersion version = PackageUtils.getAppVersion(this);
        // The format receives the version name, the version code converted to a string, and the
        // app name; for example name 1.2 and code 45 supply "1.2" and "45".
        String versionText = getString(R.string.chime_version_text_format,
                version.getVersionName(), String.valueOf(version.getVersionCode()), getString(R.string.app_name));
        TextView label = (TextView) findViewById(R.id.activity_about_app_version);
        label.setText(versionText);
        // The label is made clickable only when the view_backend_info boolean resource is true;
        // otherwise it stays plain text with no listener.
        if (getResources().getBoolean(R.bool.view_backend_info)) {
            label.setClickable(true);
            label.setOnClickListener(new BackendInfoClickListener());
        }
        findViewById(R.id.activity_about_button_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaq();
            }
        });
        findViewById(R.id.activity_about_button_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTerms();
            }
        });
        findViewById(R.id.activity_about_button_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacy();
            }
        });

        // Only loaded here; it is started by the delayed runnable posted from
        // onWindowFocusChanged.
        logoAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_about_logo);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !logoAnimationStarted) {
            logoAnimationStarted = true;
            final View logoContainer = findViewById(R.id.activity_about_logo_container);
            // postDelayed takes milliseconds, so the about_activity_logo_animation_delay integer
            // is a delay in ms, and the container only becomes visible when the runnable runs.
            logoContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoContainer.setVisibility(View.VISIBLE);
                    logoContainer.startAnimation(logoAnimation);
                }
            }, getResources().getInteger(R.integer.about_activity_logo_animation_delay));
        }
    }

    private void openPrivacy() {
        // The section is passed as the enum ordinal, so reordering AboutLink constants changes
        // which page each button opens.
        openWebViewSection(AboutLink.PRIVACY.ordinal());
    }

    private void openTerms() {
        openWebViewSection(AboutLink.TERMS.ordinal());
    }

    private void openFaq() {
        // The URL comes from the string resource whose id the FAQ constant holds.
        String url = getString(AboutLink.FAQ.getUrlResId());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Fall back to the in-app web view when no browser can handle the link
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        } else {
            openWebViewSection(AboutLink.FAQ.ordinal());
        }
    }

    /**
     * The receiving activity must read an int extra under the key WEB_VIEW_SECTION, whose value is
     * an AboutLink ordinal.
     */
    private void openWebViewSection(int section) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEB_VIEW_SECTION", section);
        startActivity(intent);
    }

    /**
     * Declares no bindings.
     */
    public static class AboutActivityModule {
    }

    /**
     * Adds only an inject method for this activity on top of the parent activity component.
     */
    public interface AboutActivityComponent extends ChimeActivity.ActivityComponent {
        void inject(AboutActivity activity);
    }

    /**
     * Static, so it holds no activity reference and takes its context from the clicked view. On
     * click it builds a cancelable dialog listing the identity and Chime backend endpoint and
     * client string resources, one per line.
     */
    private static class BackendInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
                    .setTitle("Identity & Chime Backend Info")
                    .setMessage(new StringBuilder()
                            .append("Identity").append("\n")
                            .append("\tEndpoint: ").append(context.getString(R.string.jivew_identity_endpoint)).append("\n")
                            .append("\tApp id: ").append(context.getString(R.string.jivew_identity_client_app_identifier)).append("\n")
                            .append("\tApp secret: ").append(context.getString(R.string.jivew_identity_client_app_secret)).append("\n")
                            .append("Chime").append("\n")
                            .append("\tEndpoint: ").append(context.getString(R.string.chime_identity_endpoint)).append("\n")
                            .append("\tSecret: ").append(context.getString(R.string.chime_identity_client_secret))
                            .toString())
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }


}
