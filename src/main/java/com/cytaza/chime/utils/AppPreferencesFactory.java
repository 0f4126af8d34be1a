package com.cytaza.chime.utils;

import android.app.Application;

import a.a.b_2;
import c.a.a_2;

/**
 * Each provide call builds a new AppPreferences from the Application that the injected a_2
 * returns.
 */
public final class AppPreferencesFactory implements b_2 {
    private final a_2<Application> application;

    @Override
    public Object b() {
      return provide();
    }
  
    public AppPreferencesFactory(
       a_2<Application> application)
    {
        assert application != null;
        this.application = application;
    }
    
    public AppPreferences provide() {    
      return new AppPreferences(application.b());  
    }
  
    public static b_2<AppPreferences> create(
        a_2<Application> application) {    
      return new AppPreferencesFactory(application);  
    }
}
