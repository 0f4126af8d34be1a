/*
 * Lists group rooms as share targets and narrows the list by search text. The fragment injects
 * itself before the superclass's onCreate runs. When a query is given, applySelection writes a
 * filtered selection and its arguments into the extra Bundle.
 */
package com.cytaza.chime.fragments;

import android.os.Bundle;
import android.view.View;

import com.cytaza.chime.adapters.RoomCursorAdapter;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.sdk.entity.ConversationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupListFragment extends ShareTargetFragment {
  /**
   * Rows with hidden set are dropped, and so is any row whose _rlocal shares a bit with
   * HIDE_ROOM's value. The remaining rows must match one room_type, which is bound by the single
   * entry of SHARE_TARGET_SELECTION_ARGS, "GROUP".
   */
  public static final String SHARE_TARGET_SELECTION =
      "hidden=0 AND (_rlocal & " + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + ")=0 AND "
          + "room_type=?";
  public static final String[] SHARE_TARGET_SELECTION_ARGS =
      new String[]{ConversationType.GROUP.name()};

  private GroupListFragmentInjector injector;

  public GroupListFragment() {
    super("Group");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    getInjector().injectGroupListFragment(this);
    super.onCreate(savedInstanceState);
  }

  /**
   * Caches the first injector it gets. In ShareTargetFragmentComponent, getShareComponent builds a
   * new one on every call.
   */
  private GroupListFragmentInjector getInjector() {
    if (injector == null) {
      injector = getComponent().getShareComponent();
    }

    return injector;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    setListAdapter(new RoomCursorAdapter(view.getContext(), null));
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  protected void applySelection(final String queryText, Bundle extra) {
    // With a null or empty query the Bundle is left untouched; otherwise extra must be non-null.
    if (!com.google.common.base.Strings.isNullOrEmpty(queryText)) {
      // list of args that will be used for the query
      final List<String> selectionArgs = new ArrayList<>();
      selectionArgs.addAll(Arrays.asList(SHARE_TARGET_SELECTION_ARGS));

      String hasFilter = "%" + queryText + "%";
      // The arguments follow the order of the placeholders: room_type first, then subject, first
      // names, last names and emails. For the query "ann" the array is GROUP, %ann%, %ann%, %ann%,
      // %ann%.
      selectionArgs
          .addAll(Arrays.asList(hasFilter, hasFilter, hasFilter, hasFilter));

      extra.putString(
          "SHARE_TARGET_SELECTION",
          SHARE_TARGET_SELECTION + " AND (subject LIKE ? OR __first_name_list LIKE "
              + "?" +
              " OR __last_name_list"
              + " LIKE ? OR __email_list LIKE ?)");
      // we have args
      extra
          .putStringArray("SHARE_TARGET_SELECTION_ARGS", selectionArgs.toArray(new String[selectionArgs.size()]));
    }
  }

  public static class GroupListFragmentModule {
  }

  /**
   * Implemented in ShareTargetFragmentComponent by GroupListFragmentSubcomponent and handed out by
   * its getShareComponent.
   */
  public interface GroupListFragmentInjector {
    /**
     * Injects dependencies into the given {@link GroupListFragment}.
     *
     * @param target the target object to inject into.
     */
    void injectGroupListFragment(GroupListFragment target);
  }
}
