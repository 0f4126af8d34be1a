package com.cytaza.chime.utils;

import com.google.common.base.Strings;

/**
 * Prepares names, subjects and message text for display.
 */
public class NameFormatter {

  /**
   * Null becomes the empty string, and surrounding whitespace is dropped.
   */
  public static String format(String text) {
    return Strings.nullToEmpty(text).trim();
  }
}
