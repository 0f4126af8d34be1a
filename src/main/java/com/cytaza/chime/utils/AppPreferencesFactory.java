/*
 * Factory that builds AppPreferences from an injected Provider of Application. get delegates to
 * provide, and the static create wraps a Provider in a new factory. The assert on the provider
 * runs only when Java assertions are enabled.
 */
package com.cytaza.chime.utils;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each provide call builds a new AppPreferences from the Application that the injected Provider
 * returns.
 */
public final class AppPreferencesFactory implements Factory {
    private final Provider<Application> application;

    @Override
    public Object get() {
      return provide();
    }
  
    public AppPreferencesFactory(
       Provider<Application> application)
    {
        assert application != null;
        this.application = application;
    }
    
    public AppPreferences provide() {    
      return new AppPreferences(application.get());  
    }
  
    public static Factory<AppPreferences> create(
        Provider<Application> application) {    
      return new AppPreferencesFactory(application);  
    }
}
