package com.cytaza.chime.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.CursorUtils;

/**
 * Manages draft text for conversations.
 */
public class DraftManager {
  private final EditText editText; // Where the user types their message
  private final ConversationUris conversationUris;
  private final ContentResolver contentResolver;

  public DraftManager(EditText editText, ConversationUris conversationUris, ContentResolver contentResolver) {
    this.editText = editText;
    this.conversationUris = conversationUris;
    this.contentResolver = contentResolver;
  }

  /**
   * Only the first row is used. An empty stored draft leaves the composer as it is, and focus
   * moves only when text is restored.
   */
  public void loadDraft(String roomId) {
    // Don't change the composer if there's already something going on
    if ((!Strings.isNullOrEmpty(roomId)) && Strings.isNullOrEmpty(editText.getText().toString())) {
      Uri draftsUri = conversationUris.getRoomDraftsUri(roomId);
      Cursor cursor = contentResolver.query(draftsUri, null, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          String draft = CursorUtils.getString(cursor, "text_content");
          if (!Strings.isNullOrEmpty(draft)) {
            editText.setText(draft);
            editText.requestFocus();
          }
        }
        cursor.close();
      }
    }
  }

  /**
   * A null room id does nothing. Null or empty text deletes the room's draft instead of storing
   * it; otherwise the text is inserted at the drafts URI.
   */
  public void saveDraft(String roomId) {
    if (!Strings.isNullOrEmpty(roomId)) {
      String text = editText.getText().toString();
      Uri draftsUri = conversationUris.getRoomDraftsUri(roomId);
      if (!Strings.isNullOrEmpty(text)) {
        ContentValues values = new ContentValues();
        values.put("text_content", text);
        contentResolver.insert(draftsUri, values);
      } else {
        contentResolver.delete(draftsUri, null, null);
      }
    }
  }
}
