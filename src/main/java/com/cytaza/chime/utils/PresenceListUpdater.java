/*
 * Keeps the presence icons in a ListView current. On each scroll callback, it collects the user
 * ids of the rows now visible through the UserIdExtractor and hands that set to the presence
 * model's watch. When the model reports updates, it finds each user's icon by a PresenceInfo tag
 * equal to that user id and redraws it. Tags match by user id through equals and hashCode, so
 * setPresenceTag keeps one view per id in the view tree.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.common.collect.Sets;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.sdk.entity.PresenceEntity;

import java.util.Map;
import java.util.Set;

/**
 * Only for use with views whose tags are PresenceInfo objects.
 */
public class PresenceListUpdater {
  private final Logger2 logger = new Logger2();

  private final Context context;
  private final PresenceModel presenceManager;
  private final ListView listView;
  private final UserIdExtractor userIdExtractor;


  private final PresenceScrollListener scrollListener;

  public PresenceListUpdater(final Context context, final PresenceModel presenceManager, final ListView listView, UserIdExtractor userIdExtractor) {
    this.context = context;
    this.presenceManager = presenceManager;
    this.listView = listView;
    this.userIdExtractor = userIdExtractor;

    // The constructor registers itself as the model's listener and sets the list's scroll
    // listener, which is how both halves of the loop get started.
    presenceManager.setListener(new PresenceModel.PresenceUpdateListener() {
      @Override
      public void onPresenceUpdated(Map<String, PresenceEntity.Presence> updates) {
        updatePresence(updates);
      }
    });

    scrollListener = new PresenceScrollListener(this);
    listView.setOnScrollListener(scrollListener);
  }

  public PresenceScrollListener getScrollListener() {
    return scrollListener;
  }

  void updatePresence(Map<String, PresenceEntity.Presence> updates) {
    for(Map.Entry<String, PresenceEntity.Presence> entry : updates.entrySet()) {
      PresenceInfo presenceInfo = new PresenceInfo(entry.getKey());
      // findViewWithTag uses PresenceInfo.equals, so a fresh PresenceInfo with the same id finds
      // the tagged view. Updates for users without a view in the list are skipped.
      ImageView icon = (ImageView) listView.findViewWithTag(presenceInfo);
      if(icon != null) {
        PresenceIndicatorUtils.setPresenceIcon(context, entry.getValue(), icon);
      }
    }
  }

  void reportVisibleUsers(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    Set<String> userIds = Sets.newHashSet();
    // getChildAt takes positions relative to the first visible row, hence the subtraction: with
    // firstVisibleItem 10 and visibleItemCount 3, items 10 to 12 map to children 0 to 2.
    for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
      View itemView = absListView.getChildAt(i - firstVisibleItem);
      if(itemView != null) {
        String userId = userIdExtractor.getUserId(itemView);
        if(userId != null) {
          userIds.add(userId);
        }
      }
    }
    // The full visible set is sent on every scroll, even when it is empty; a user shown in several
    // rows appears once.
    presenceManager.watch(userIds);
  }

  public static final class PresenceInfo {
    public final String userId;

    public PresenceInfo(String userId) {
      this.userId = userId;
    }

    /**
     * The old holder is searched from the root view, so a tag for this user elsewhere in the same
     * window is cleared before this view takes it.
     */
    public static void setPresenceTag(View iconLayout, String userId) {
      PresenceInfo info = new PresenceInfo(userId);
      // Unset anything else (otherwise, findViewWithTag is ambiguous and can fail)
      View view = iconLayout.getRootView().findViewWithTag(info);
      if (view != null) {
        view.setTag(null);
      }

      iconLayout.setTag(info);
    }


    @Override
    public String toString() {
      return "PresenceInfo{" +
          "userId='" + userId + '\'' +
          '}';
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PresenceInfo that = (PresenceInfo) o;

      return userId.equals(that.userId);

    }

    @Override
    public int hashCode() {
      return userId.hashCode();
    }
  }

  public static class PresenceScrollListener implements AbsListView.OnScrollListener {
    /**
     * Every scroll is forwarded to the owner; scroll state changes are ignored.
     */
    private PresenceListUpdater owner;

    public PresenceScrollListener(PresenceListUpdater owner) {
      this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) { }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      owner.reportVisibleUsers(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  /**
   * Extracts the user id shown by a list item view.
   */
  public interface UserIdExtractor {
    /** Return null if no userId */
    public String getUserId(View view);
  }
}
