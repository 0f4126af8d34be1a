/*
 * Pairs each share-screen tab with an icon drawable resource id and a content-description string
 * resource id, which are read back through two getters.
 */
package com.cytaza.chime;

/**
 * Different tabs for the share screen.
 */
public enum ShareTab {
  /**
   * The declaration order fixes each constant's ordinal() and the order in which values() returns
   * the tabs.
   */
  RECENT(R.drawable.ic_schedule_24dp, R.string.share_recent_tab_description),
  GROUP(R.drawable.ic_group_24dp, R.string.share_group_tab_description),
  CONTACT(R.drawable.ic_person_24dp, R.string.share_person_tab_description);

  private final int drawableResId;
  private final int contentDescriptionResId;

  ShareTab(int drawableResId, int contentDescriptionResId) {
    this.drawableResId = drawableResId;
    this.contentDescriptionResId = contentDescriptionResId;
  }

  public int getDrawableResId() {
    return drawableResId;
  }

  public int getContentDescriptionResId() {
    return contentDescriptionResId;
  }
}
