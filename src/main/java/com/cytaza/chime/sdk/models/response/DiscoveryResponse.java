package com.cytaza.chime.sdk.models.response;

import java.util.HashMap;

/**
 * Class representing the discovery response object configurations.
 */
public class DiscoveryResponse extends ChimeResponse {
    /**
     * Two-level string map; HashMap keeps no key order.
     */
    public HashMap<String, HashMap<String, String>> body;
}
