package com.cytaza.chime;

/**
 * Different links for the about screen (FAQ, Terms of Service, and Privacy Policy).
 */
public enum AboutLink {
  /**
   * Each link pairs a title string with a string resource that holds its URL.
   */
  FAQ(R.string.about_activity_action_faq, R.string.chime_faq_url),
  TERMS(R.string.about_activity_action_terms, R.string.chime_terms_of_service_url),
  PRIVACY(R.string.about_activity_action_privacy, R.string.chime_privacy_policy_url);

  private final int titleResId;
  private final int urlResId;

  AboutLink(int titleResId, int urlResId) {
    this.titleResId = titleResId;
    this.urlResId = urlResId;
  }

  public int getTitleResId() {
    return titleResId;
  }

  /**
   * This is a string resource id. The URL text itself has to be read from resources.
   */
  public int getUrlResId() {
    return urlResId;
  }
}
