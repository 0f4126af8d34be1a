package com.cytaza.chime.common.store;

import android.app.Application;
import android.content.Context;

import com.google.a.a.k;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import g.b.a_2;
import g.b.b_2;
import g.b.c_2;

import java.util.Map;

public class MixpanelTracker {

    final private Context context;
    final private k<MixpanelAPI> trackerProvider;
    final private Logger2 logger;

    MixpanelTracker(Application context, k<MixpanelAPI> trackerProvider, Logger2 logger) {
        this.context = context;
        this.trackerProvider = trackerProvider;
        this.logger = logger;
    }

    //Checks that Mixpanel is available and data export is not turned off; guards all Mixpanel calls
    private boolean isTrackingAllowed() {
        final IdentityOAuthCredential.DataExportMode exportMode = PreferenceUtils.getDataExportMode(context);
        final boolean allowed;
        // A null export mode counts as allowed.
        if (!trackerProvider.b() || exportMode != null && exportMode == IdentityOAuthCredential.DataExportMode.OFF) {
            logger.debug("MixpanelUtils", "Attempted to use Mixpanel, but tracking was not allowed.");
            allowed = false;
        } else {
            allowed = true;
        }
        return allowed;
    }

    public void flush() {
        // flush and reset skip the export-mode check, so they run even when export is OFF.
        if (trackerProvider.b()) trackerProvider.c().a();
    }

    public void track(String event) {
        if (isTrackingAllowed()) trackerProvider.c().a(event, (c_2) null);
    }

    public void track(String event, c_2 props) {
        if (isTrackingAllowed()) trackerProvider.c().a(event, props);
    }

    public void track(String event, Map<String, ?> props) {
        // An empty map sends the event with null properties. Each value is sent through
        // String.valueOf, so null becomes "null" and numbers become strings. A null map throws
        // NullPointerException.
        c_2 properties = null;
        for(final Map.Entry<String, ?> entry: props.entrySet()) {
            properties = addJsonProperty(properties, entry.getKey(), String.valueOf(entry.getValue()));
        }
        track(event, properties);
    }

    public void registerSuperProperties(c_2 props) {
        if (isTrackingAllowed()) trackerProvider.c().a(props);
    }

    public void reset() {
        if (trackerProvider.b()) trackerProvider.c().c();
    }

    public c_2 addJsonProperty(c_2 json, String key, String value) {
        // A null json starts a new object. The same object is returned, so calls can be chained.
        if (null == json) json = new c_2();
        try {
            json.a(key, value);
        } catch (b_2 e) {
            logger.error("MixpanelUtils", "Error while constructing the JSON properties object");
        }
        return json;
    }

    /**
     * Associates future events and people properties with the given identity.
     *
     * @param identity Unique identifier
     */
    public void identify(String identity) {
        if (isTrackingAllowed()) {
            trackerProvider.c().a(identity);
            trackerProvider.c().d().a(identity);
        }
    }

    public void trackEvent(String name) {
        if (isTrackingAllowed()) trackerProvider.c().a(name, (String)null);
    }
    /**
     * Sets an individual user property.
     */
    public void setPeopleProperty(String propertyName, Object propertyValue) {
        if (isTrackingAllowed()) trackerProvider.c().d().a(propertyName, propertyValue);
    }

    public void setPeopleStringProperty(String propertyName, String propertyValue) {
        if (isTrackingAllowed()) trackerProvider.c().d().b(propertyName, propertyValue);
    }

    /**
     * Adds a value, wrapped in a one-element list, to a list property of the user's profile.
     */
    public void appendToPeopleList(String listProp, String value) {
        // The one-element list is built even when tracking is not allowed; only the send is gated.
        final a_2 obj = new a_2();
        obj.a((Object)value);
        if (isTrackingAllowed()) {
            trackerProvider.c().d().a(listProp, obj);
        }
    }

    public void setPeopleDouble(String listProp, double value) {
        if (isTrackingAllowed()) {
            trackerProvider.c().d().a(listProp, value);
        }
    }
}
