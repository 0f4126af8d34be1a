package com.cytaza.chime.model;

import android.database.Cursor;

/**
 * Implemented by models that fill their public fields from the cursor's current row.
 */
public interface CursorBinder {

  /**
   * Updates this instance with data from the provided {@link Cursor}.
   *
   * @param cursor Source data.
   */
  void bind(Cursor cursor);

}
