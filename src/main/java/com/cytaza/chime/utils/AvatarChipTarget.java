package com.cytaza.chime.utils;

import android.graphics.Bitmap;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cytaza.chime.common.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * Target that puts a loaded avatar bitmap into a recipient chip
 */
public class AvatarChipTarget extends SimpleTarget<Bitmap> {

    /**
     * Weak references keep a slow image load from holding the entry or the chip view in memory
     * after they are gone.
     */
    private final WeakReference<RecipientEntry> entryRef;

    private final WeakReference<RecipientEditTextView> viewRef;

    private final Logger2 logger = new Logger2();

    /**
     * Constructor that will keep weak references to the item entry, and the view it is in
     *
     * @param entry         The original lookup item
     * @param recipientView The view the recipient is contained in
     */
    public AvatarChipTarget(RecipientEntry entry, RecipientEditTextView recipientView) {
        entryRef = new WeakReference<>(entry);
        viewRef = new WeakReference<>(recipientView);
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
        RecipientEntry entry = entryRef.get();
        RecipientEditTextView view = viewRef.get();
        // If either object has been collected, the bitmap is dropped and only a log line is
        // written.
        if (entry != null && view != null) {
            // The buffer starts at the uncompressed size, e.g. 96x96 ARGB_8888 gives 36,864 bytes,
            // so WEBP output rarely needs to grow it.
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(resource.getByteCount());
            // Quality 100 is the highest WEBP quality setting.
            resource.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
            entry.setPhotoBytes(outputStream.toByteArray());
            //Set the chip based on the entry that was updated
            view.refreshChip(entry.getLookupKey());
        } else {
            logger.info("AvatarChipTarget", "Nothing in the reference, not updating the chip");
        }
    }
}
