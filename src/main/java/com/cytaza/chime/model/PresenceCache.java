/*
 * Bounded least-recently-used map from user id to last received presence.
 */
package com.cytaza.chime.model;

import android.util.LruCache;

import com.cytaza.chime.sdk.entity.PresenceEntity;

/**
 * See {@link PresenceModel}.
 */
public class PresenceCache {

  /**
   * Holds 2000 entries, each counted as one; the least recently used is evicted.
   */
  private final LruCache<String, PresenceEntity.Presence> entries = new LruCache<>(2000);

  public PresenceEntity.Presence getPresence(String userId) {
    return entries.get(userId);
  }

  public PresenceEntity.Presence putPresence(String userId, PresenceEntity.Presence presence) {
    return entries.put(userId, presence);
  }
}
