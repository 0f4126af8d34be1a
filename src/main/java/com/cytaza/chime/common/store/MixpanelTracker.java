/*
 * Wraps an optional Mixpanel client so callers can track events and set profile data without
 * checking availability. Most calls go through isTrackingAllowed, which reads the data export mode
 * on each call and refuses when Mixpanel is absent or export is OFF. flush and reset check only
 * that the client is present, so they still run when export is OFF. Map-based events are turned
 * into a JSONObject of string values through addJsonProperty and then pass through the same gate.
 */
package com.cytaza.chime.common.store;

import android.app.Application;
import android.content.Context;

import com.google.common.base.Optional;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MixpanelTracker {

    final private Context context;
    /**
     * Absent when no Mixpanel client is available; every call checks presence before calling
     * get().
     */
    final private Optional<MixpanelAPI> trackerProvider;
    final private Logger2 logger;

    MixpanelTracker(Application context, Optional<MixpanelAPI> trackerProvider, Logger2 logger) {
        this.context = context;
        this.trackerProvider = trackerProvider;
        this.logger = logger;
    }

    //Checks that Mixpanel is available and data export is not turned off; guards all Mixpanel calls
    private boolean isTrackingAllowed() {
        final IdentityOAuthCredential.DataExportMode exportMode = PreferenceUtils.getDataExportMode(context);
        final boolean allowed;
        // && binds tighter than ||, so this reads as no client, or a non-null export mode equal to
        // OFF; a null export mode counts as allowed.
        if (!trackerProvider.isPresent() || exportMode != null && exportMode == IdentityOAuthCredential.DataExportMode.OFF) {
            logger.debug("MixpanelUtils", "Attempted to use Mixpanel, but tracking was not allowed.");
            allowed = false;
        } else {
            allowed = true;
        }
        return allowed;
    }

    public void flush() {
        if (trackerProvider.isPresent()) trackerProvider.get().flush();
    }

    public void track(String event) {
        if (isTrackingAllowed()) trackerProvider.get().track(event, (JSONObject) null);
    }

    public void track(String event, JSONObject props) {
        if (isTrackingAllowed()) trackerProvider.get().track(event, props);
    }

    public void track(String event, Map<String, ?> props) {
        JSONObject properties = null;
        for(final Map.Entry<String, ?> entry: props.entrySet()) {
            // Each value is passed through String.valueOf, so numbers become strings and a null
            // value becomes "null"; an empty map leaves properties null, and the event is tracked
            // with no properties.
            properties = addJsonProperty(properties, entry.getKey(), String.valueOf(entry.getValue()));
        }
        track(event, properties);
    }

    public void registerSuperProperties(JSONObject props) {
        if (isTrackingAllowed()) trackerProvider.get().registerSuperProperties(props);
    }

    public void reset() {
        if (trackerProvider.isPresent()) trackerProvider.get().reset();
    }

    public JSONObject addJsonProperty(JSONObject json, String key, String value) {
        // The object is created lazily so callers can start a chain from null, as track(Map) does.
        if (null == json) json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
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
            // The event identity and the People profile identity are both set to the same value.
            trackerProvider.get().identify(identity);
            trackerProvider.get().getPeople().identify(identity);
        }
    }

    public void aliasUser(String userId) {
        if (isTrackingAllowed()) trackerProvider.get().alias(userId, (String)null);
    }
    /**
     * Sets an individual user property.
     */
    public void setPeopleProperty(String propertyName, Object propertyValue) {
        if (isTrackingAllowed()) trackerProvider.get().getPeople().set(propertyName, propertyValue);
    }

    public void setPeopleStringProperty(String propertyName, String propertyValue) {
        // setOnce stores the value only if the profile does not have this property yet, unlike
        // setPeopleProperty, which overwrites it.
        if (isTrackingAllowed()) trackerProvider.get().getPeople().setOnce(propertyName, propertyValue);
    }

    /**
     * Adds a value, wrapped in a one-element list, to a list property of the user's profile.
     */
    public void appendToPeopleList(String listProp, String value) {
        // The array is built even when tracking is then refused; union adds the value only if the
        // list does not already contain it.
        final JSONArray obj = new JSONArray();
        obj.put((Object)value);
        if (isTrackingAllowed()) {
            trackerProvider.get().getPeople().union(listProp, obj);
        }
    }

    public void incrementPeopleProperty(String propertyName, double value) {
        if (isTrackingAllowed()) {
            trackerProvider.get().getPeople().increment(propertyName, value);
        }
    }
}
