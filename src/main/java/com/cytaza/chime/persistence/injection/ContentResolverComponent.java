/*
 * Exposes the app's ContentResolver to code that depends on this component.
 */
package com.cytaza.chime.persistence.injection;

import android.content.ContentResolver;

import com.cytaza.chime.common.injection.AppComponent;

public interface ContentResolverComponent extends AppComponent {
    ContentResolver contentResolver();
}
