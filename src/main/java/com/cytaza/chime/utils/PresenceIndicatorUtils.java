/*
 * Maps a user's presence state to an icon and a display text. Only ACTIVE and RECENTLY_ACTIVE have
 * an icon. Any state other than UNKNOWN gets a text, and non-active states include the last-active
 * time relative to now.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cytaza.chime.R;
import com.cytaza.chime.sdk.entity.PresenceEntity;

public class PresenceIndicatorUtils {
  public static void setPresenceIcon(Context ctx, PresenceEntity.Presence presence, ImageView icon) {
    Drawable presenceIcon = getPresenceDrawable(ctx, presence);
    icon.setImageDrawable(presenceIcon);
    // GONE, not INVISIBLE, so a row without an icon reserves no space for it.
    icon.setVisibility(presenceIcon != null ? View.VISIBLE : View.GONE);
  }

  public static Drawable getPresenceDrawable(Context ctx, PresenceEntity.Presence presence) {
    // Every state other than ACTIVE and RECENTLY_ACTIVE leaves this null.
    Drawable result = null;
    Resources res = ctx.getResources();
    if(presence.state == PresenceEntity.Presence.PresenceState.ACTIVE) {
      result = res.getDrawable(R.drawable.ic_presence_20dp);
    } else if (presence.state == PresenceEntity.Presence.PresenceState.RECENTLY_ACTIVE) {
      result = res.getDrawable(R.drawable.ic_presence_recent_20dp);
    }
    return result;
  }


  public static String getPresenceText(Context ctx, PresenceEntity.Presence presence) {
    String text = null;
    // UNKNOWN yields null text.
    if(presence.state != PresenceEntity.Presence.PresenceState.UNKNOWN) {
      Resources res = ctx.getResources();
      if (presence.state == PresenceEntity.Presence.PresenceState.ACTIVE) {
        text = res.getString(R.string.presence_currently_active);
      } else {
        // The relative time is formatted only for non-active states. Any state other than
        // RECENTLY_ACTIVE that reaches here is shown as last seen.
        String lastActTime = TimeFormatUtils.formatTimestampRelativeToNow(ctx, presence.lastActive);
        if (presence.state == PresenceEntity.Presence.PresenceState.RECENTLY_ACTIVE) {
          text = res.getString(R.string.presence_recently_active, lastActTime);
        } else {
          text = res.getString(R.string.presence_last_seen, lastActTime);
        }
      }
    }
    return text;
  }
}
