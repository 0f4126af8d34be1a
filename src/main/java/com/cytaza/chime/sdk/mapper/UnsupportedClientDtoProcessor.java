/*
 * Copies the current published and minimum required app versions from an unsupported-client
 * response into an AppVersionInfo, with no other processing.
 */
package com.cytaza.chime.sdk.mapper;

import com.cytaza.chime.sdk.entity.AppVersionInfo;
import com.cytaza.chime.sdk.models.response.UnsupportedClientResponse;

public class UnsupportedClientDtoProcessor {
	public static AppVersionInfo processUnsupportedClientResponse(UnsupportedClientResponse response) {
		AppVersionInfo appVersionInfo = new AppVersionInfo();
		appVersionInfo.currentVersion = response.getCurrentPublishedVersion();
		appVersionInfo.minimumVersion = response.getMinimumRequiredVersion();
		return appVersionInfo;
	}
}
