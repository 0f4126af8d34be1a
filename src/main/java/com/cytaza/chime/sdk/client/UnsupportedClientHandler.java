/*
 * Converts an UnsupportedClientResponse to an AppVersionInfo and delivers it to every listener's
 * onUnsupportedClient; the socket stays open, since this handler only notifies.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.entity.AppVersionInfo;
import com.cytaza.chime.sdk.mapper.UnsupportedClientDtoProcessor;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.response.UnsupportedClientResponse;

class UnsupportedClientHandler extends ChimeClient.InboundHandler {
    final ChimeClient client;

    UnsupportedClientHandler(ChimeClient chimeClient) {
        chimeClient.super();
        this.client = chimeClient;
    }

    @Override
    public void handle(ChimeMessage message) {
        // Converted once before the loop, so every listener receives the same AppVersionInfo
        // object.
        AppVersionInfo appVersionInfo = UnsupportedClientDtoProcessor.processUnsupportedClientResponse((UnsupportedClientResponse) message);
        for (ChimeClient.ChimeClientListener listener : this.client.listeners) {
            listener.onUnsupportedClient(appVersionInfo);
        }
    }
}
