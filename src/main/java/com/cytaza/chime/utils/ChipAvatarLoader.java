/*
 * Loads a user's avatar into a recipient chip as a square bitmap whose sides equal the chip_height
 * dimension. A user with an empty avatar string is skipped and the chip is left as it is. The
 * pending-user flag is passed through to GlideImageUtils, and an AvatarChipTarget bound to the
 * entry and view receives the result.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.cytaza.chime.R;
import com.cytaza.chime.sdk.entity.UserEntity;

public class ChipAvatarLoader {

  public static void loadChipAvatar(RecipientEditTextView recipientEditText, UserEntity user, RecipientEntry recipientEntry) {
    Context context = recipientEditText.getContext();
    boolean pendingUser = ParticipantUtils.isPendingUser(user);
    if (!TextUtils.isEmpty(user.avatar)) {
      int chipHeight = context.getResources().getDimensionPixelSize(R.dimen.chip_height);
      GlideImageUtils.loadCroppedBitmapInto(context, user.avatar, chipHeight, chipHeight, pendingUser, true, new AvatarChipTarget(recipientEntry, recipientEditText));
    }
  }
}
