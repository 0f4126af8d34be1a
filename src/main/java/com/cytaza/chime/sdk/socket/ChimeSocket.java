/*
 * A socket.io client that sets the level of the io.socket logger for the whole process from a name
 * such as FINE, and sends messages as JSON objects built from the shared Gson output, so their
 * keys are in snake case.
 */
package com.cytaza.chime.sdk.socket;

import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.network.GsonProvider;

import io.socket.IOCallback;
import io.socket.SocketIO;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChimeSocket extends SocketIO {

    public ChimeSocket(String uri, String logLevel) throws MalformedURLException {
        super(uri);
        // Level.parse throws IllegalArgumentException for an unknown level name.
        Logger.getLogger("io.socket").setLevel(Level.parse(logLevel));
    }

    @Override
    public void connect(IOCallback callback) {
        super.connect(callback);
    }

    public void sendMessage(ChimeMessage message) throws JSONException {
        super.send(new JSONObject(GsonProvider.getInstance().getGson().toJson(message)));
    }
}
