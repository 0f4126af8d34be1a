/*
 * Shows one web page, chosen by an int extra that indexes AboutLink.values(), under a toolbar with
 * Up navigation. onCreate injects through a lazily built component that wraps the parent
 * ChimeActivityWithConnection component. It then sets the title and loads the URL from the chosen
 * link's resources, or logs and finishes when the index is out of range.
 */
package com.cytaza.chime.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cytaza.chime.R;
import com.cytaza.chime.AboutLink;

public class WebViewActivity extends ChimeActivityWithConnection {

    protected AboutLink webViewSection;

    protected WebView webView;

    // <editor-fold desc="Injections">

    public WebViewActivityComponent getWebViewComponent() {
        // Built on the first call and cached in component, so later calls and the getComponent
        // override return the same instance.
        if (component == null) {
            component = WebViewComponentImpl.builder()
                    .appComponent((ChimeActivityWithConnection.ActivityComponent) super.getComponent())
                    .build();
        }
        return component;
    }

    /**
     * @return Instance of dependency injection component for {@link WebViewActivity}.
     */
    @Override
    public WebViewActivityComponent getComponent() {
        return getWebViewComponent();
    }

    /**
     * Define activities members for dependency injection.
     */
    public interface WebViewActivityComponent extends ChimeActivityWithConnection.ActivityComponent {

        void inject(WebViewActivity webViewActivity);

    }

    /**
     * Module for {@link WebViewActivity}.
     */
    public static class WebViewActivityModule {

    }

    private WebViewActivityComponent component;

    // </editor-fold desc="Injections">

    // <editor-fold desc="Activity Lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs after super.onCreate and before any of the view or intent work below.
        getWebViewComponent().inject(this);

        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
        setSupportActionBar(toolbar);

        // The setSupportActionBar call above is what gives getSupportActionBar a toolbar to return
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.activity_web_view);

        // A missing extra gives 99. Any value outside AboutLink.values(), including a
        // negative one, ends in the catch below.
        int webViewSectionVal = getIntent().getIntExtra("WEB_VIEW_SECTION", 99);

        try {
            // For example, an extra of 0 selects the first AboutLink constant, whose title and URL
            // resource ids drive the toolbar title and the page that is loaded.
            webViewSection = AboutLink.values()[webViewSectionVal];

            getSupportActionBar().setTitle(getString(webViewSection.getTitleResId()));

        } catch (ArrayIndexOutOfBoundsException ex) {
            logger.error(WebViewActivity.class.getSimpleName(),
                    "This WebViewSection is not supported: " + webViewSectionVal);
            // The return skips loadUrl, which would otherwise read the unset webViewSection.
            finish();
            return;
        }

        webView.loadUrl(getString(webViewSection.getUrlResId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Up/home finishes the activity; every other item is passed to the superclass.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                result = true;
                break;

            default: {
                result = super.onOptionsItemSelected(item);
            }

        }

        return result;
    }

    // </editor-fold desc="Activity Lifecycle">
}
