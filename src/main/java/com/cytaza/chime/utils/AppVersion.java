package com.cytaza.chime.utils;

/**
 * The installed app's version name and code, as the package manager reports them.
 */
public class AppVersion {
  private final String versionName;
  private final int versionCode;

  public AppVersion(String versionName, int versionCode) {
    this.versionName = versionName;
    this.versionCode = versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public int getVersionCode() {
    return versionCode;
  }
}
