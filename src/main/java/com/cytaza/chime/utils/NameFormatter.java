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

  /**
   * For names and job titles; the same rules as format.
   */
  public static String formatName(String name) {
    return format(name);
  }
}
