package com.cytaza.chime.common.injection.module;

import android.app.Activity;

import a.a.b_2;

/**
 * Returns the module's activity. A null activity is reported on each get(), not at construction.
 */
public final class ActivityFactory implements b_2 {
  private final ActivityModule module;

  public ActivityFactory(ActivityModule module) {
    // This check runs only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Object b() {
    return get();
  }

  public Activity get() {
    Activity provided = module.getActivity();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static b_2<Activity> create(ActivityModule module) {
    return new ActivityFactory(module);
  }

}
