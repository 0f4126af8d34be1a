/*
 * Reads the "data_export_mode" string from the private "ChimePreferences" store and maps it with
 * DataExportMode.fromValue. A missing key passes null through to fromValue.
 */
package com.cytaza.chime.common.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;

public class PreferenceUtils {
	public static IdentityOAuthCredential.DataExportMode getDataExportMode(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
		String value = preferences.getString("data_export_mode", null);
		return IdentityOAuthCredential.DataExportMode.fromValue(value);
	}
}
