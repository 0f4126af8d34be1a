/*
 * Supplies the Activity held by an ActivityModule. It returns that same instance on every get()
 * and throws NullPointerException if the module was built with null.
 */
package com.cytaza.chime.common.injection.module;

import android.app.Activity;

import dagger.internal.Factory;

public final class ActivityFactory implements Factory<Activity> {
  private final ActivityModule module;

  public ActivityFactory(ActivityModule module) {
    assert module != null;
    this.module = module;
  }

  public Activity get() {
    Activity provided = module.getActivity();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Activity> create(ActivityModule module) {
    return new ActivityFactory(module);
  }

}
