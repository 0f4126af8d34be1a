/*
 * String keys for Intent extras; the sender and the reader must use the same constant so that the
 * key text matches.
 */
package com.cytaza.chime.common.models;

public class ChimeCommonIntentExtraNames {
	public static final String CLIENT_URL = "CLIENT_URL";
	/**
	 * Intent extra keys are case-sensitive; readers must match this value exactly as written.
	 */
	public static final String MINIMUM_REQUIRED_VERSION = "MINIMUM_REQUIRED_VERSIOn";
	public static final String CURRENT_PUBLISHED_VERSION = "CURRENT_PUBLISHED_VERSION";
	public static final String AVATAR_UPLOADING = "AVATAR_UPLOADING";
}
