/*
 * Payload subtype of ChimeBody that adds no fields of its own.
 */
package com.cytaza.chime.sdk.models.body;

public class DiscoveryBody extends ChimeBody {
}
