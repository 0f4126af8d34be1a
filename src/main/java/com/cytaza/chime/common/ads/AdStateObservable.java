/*
 * Keeps one shared advertising-ID result and pushes it to observers. setAd stores the value and
 * notifies the current observers, and addObserver replays the stored value to any observer that
 * registers later.
 */
package com.cytaza.chime.common.ads;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Observable;
import java.util.Observer;

public class AdStateObservable extends Observable {
  private static AdStateObservable instance;
  private boolean adLoaded;
  private AdvertisingIdClient.Info ad;

  private AdStateObservable() {

  }

  public static synchronized AdStateObservable getInstance() {
    if (instance == null) {
      instance = new AdStateObservable();
    }

    return instance;
  }

  @Override
  public void addObserver(Observer observer) {
    super.addObserver(observer);
    if (adLoaded) {
      observer.update(this, ad);
    }
  }

  public void setAd(AdvertisingIdClient.Info ad) {
    this.ad = ad;
    this.adLoaded = true;
    // Without setChanged, notifyObservers in java.util.Observable does nothing.
    setChanged();
    notifyObservers(ad);
  }
}
