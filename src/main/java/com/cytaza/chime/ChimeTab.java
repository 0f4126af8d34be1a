package com.cytaza.chime;

/**
 * Different tabs for the home screen.
 */
public enum ChimeTab {
  /**
   * Each tab pairs an icon, a content description string and the id of the floating action button
   * shown with it.
   */
  CONVERSATIONS(R.drawable.ic_schedule_24dp,
      R.string.main_activity_conversations_tab_content_desc_text,
      R.id.main_activity_create_button),
  COMPANY(R.drawable.ic_person_24dp,
      R.string.main_activity_company_tab_content_desc_text,
      R.id.main_activity_invite_button),
  MY_GROUPS(R.drawable.ic_group_24dp,
      R.string.main_activity_my_groups_tab_content_desc_text,
      R.id.main_activity_my_groups_create_group_button),
  PUBLIC_GROUPS(R.drawable.ic_public_24dp,
      R.string.main_activity_public_groups_tab_content_desc_text,
      R.id.main_activity_public_groups_create_group_button),;

  private final int drawableResId;
  private final int contentDescResId;
  private final int fabResId;

  ChimeTab(int drawableResId, int contentDescResId, int fabResId) {
    this.drawableResId = drawableResId;
    this.contentDescResId = contentDescResId;
    this.fabResId = fabResId;
  }

  /**
   * The icon drawn for this tab.
   */
  public int getDrawableResId() {
    return drawableResId;
  }

  /**
   * The string resource read out for this tab by accessibility services.
   */
  public int getContentDescResId() {
    return contentDescResId;
  }

  /**
   * The resource id of this tab's Floating Action Button (FAB).
   * @return the resource id of the Floating Action Button
   */
  public int getFabResId() {
    return this.fabResId;
  }
}
