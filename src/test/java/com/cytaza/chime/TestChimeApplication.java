package com.cytaza.chime;

import com.cytaza.chime.common.AppPackage;

import java.lang.reflect.Field;

/**
 * Robolectric creates this instead of ChimeApplication (its Test prefix) so that each test starts
 * the app as a new process does: the package name that ChimeApplication writes once per process is
 * cleared first.
 */
public class TestChimeApplication extends ChimeApplication {
    @Override
    public void onCreate() {
        try {
            Field name = AppPackage.class.getDeclaredField("appPackageName");
            name.setAccessible(true);
            name.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
