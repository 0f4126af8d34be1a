package com.cytaza.chime.sdk.injection;

/**
 * @see ChimeServiceComponent
 */
public class DefaultModule {
}
