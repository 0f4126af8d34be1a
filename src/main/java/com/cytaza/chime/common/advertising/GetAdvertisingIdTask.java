/*
 * Reads the Google Advertising ID on a background thread and hands the result to the shared
 * AdStateObservable on the main thread. doInBackground packs either the ID info or the caught
 * exception into a Pair, and onPostExecute logs any exception before publishing.
 */
package com.cytaza.chime.common.advertising;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cytaza.chime.common.ads.AdStateObservable;
import com.cytaza.chime.common.log.Logger2;

import java.io.IOException;

/**
 * An AsyncTask that retrieves the Google Advertising ID off the main thread
 */
public class GetAdvertisingIdTask extends AsyncTask<Void, Void, Pair<Info, Exception>> {

    private static final Logger2 LOGGER = new Logger2();

    private final Context context;

    public GetAdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    protected Pair<Info, Exception> doInBackground(Void... params) {
        // The blocking Play Services call is the reason for the background thread; success yields
        // a Pair with a null second.
        try {
            Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new Pair<AdvertisingIdClient.Info, Exception>(info, null);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            return new Pair<AdvertisingIdClient.Info, Exception>(null, e);
        }
    }

    @Override
    protected void onPostExecute(Pair<Info, Exception> result) {
        // On failure the error is logged but publishing still goes ahead below.
        if (result.second != null) {
            LOGGER.error("GetAdvertisingIdTask", "Failed to get Advertising ID", result.second);
        }
        // On failure result.first is null, so null is published as the ad state.
        AdStateObservable.getInstance().setAd(result.first);
    }


}
