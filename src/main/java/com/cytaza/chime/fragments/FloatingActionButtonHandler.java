package com.cytaza.chime.fragments;

import android.support.design.widget.FloatingActionButton;

/**
 * Callback for a floating action button press; the pressed button is passed in.
 */
public interface FloatingActionButtonHandler {

  /**
   * Handles the floating action button being pressed.
   *
   * @param fab the floating action button
   */
  void onFloatingActionButtonClick(FloatingActionButton fab);
}
