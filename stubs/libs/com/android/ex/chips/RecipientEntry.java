/*
 * Stand-in for the recipient chips library's RecipientEntry (com.android.ex.chips; no registry
 * serves it): one recipient that can become a chip in a RecipientEditTextView.
 *
 * The app makes entries from its own users and rooms: the display name is what the chip shows,
 * and the id (a user or room id) is the entry's lookup key and its destination. An address the
 * user types and ends with a comma becomes an entry with no id, whose display name and
 * destination are the typed text. No entry comes from the contacts provider, so the contact id is
 * always -1, the data id null and the photo id 0; the chip's picture is whatever the app sets with
 * setPhotoBytes.
 */
package com.android.ex.chips;

import android.util.Patterns;

public class RecipientEntry {

    private final String displayName;
    private final String destination;
    private final String lookupKey;
    private final boolean valid;
    private volatile byte[] photoBytes;

    private RecipientEntry(String displayName, String destination, String lookupKey, boolean valid) {
        this.displayName = displayName;
        this.destination = destination;
        this.lookupKey = lookupKey;
        this.valid = valid;
    }

    /**
     * @param displayName the chip's text
     * @param isValid     false draws the chip as an invalid recipient
     * @param id          the user or room id; null for a typed address
     */
    public static RecipientEntry constructEntry(String displayName, boolean isValid, String id) {
        String destination = id != null ? id : displayName;
        return new RecipientEntry(displayName, destination == null ? "" : destination, id, isValid);
    }

    /**
     * For a user the app knows. The verified and invited flags and the photo URL are accepted for
     * the caller's record and do not change the chip; the app sets the picture with setPhotoBytes.
     */
    public static RecipientEntry constructEntry(String displayName, boolean isValid, String id,
                                                boolean verified, String photoUrl, boolean invited) {
        return constructEntry(displayName, isValid, id);
    }

    /**
     * For a user from a search result. The stub and deleted flags and the avatar URL are accepted
     * for the caller's record and do not change the chip; the app sets the picture with
     * setPhotoBytes.
     */
    public static RecipientEntry constructEntry(String displayName, boolean isValid, String id,
                                                boolean stub, boolean deleted, String avatarUrl) {
        return constructEntry(displayName, isValid, id);
    }

    /**
     * For a user found in the directory. The title, department and location are accepted for the
     * caller's record and do not change the chip.
     */
    public static RecipientEntry constructEntry(String displayName, boolean isValid, String id,
                                                String title, String department, String location) {
        return constructEntry(displayName, isValid, id);
    }

    /** An address typed into the field; valid when it looks like an e-mail address. */
    static RecipientEntry constructTypedEntry(String address) {
        return new RecipientEntry(address, address, null,
                Patterns.EMAIL_ADDRESS.matcher(address).matches());
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDestination() {
        return destination;
    }

    public long getContactId() {
        return -1;
    }

    public Long getDataId() {
        return null;
    }

    public long getPhotoId() {
        return 0;
    }

    /** The user or room id the entry was made from; null for a typed address. */
    public String getLookupKey() {
        return lookupKey;
    }

    /** Encoded image (any format BitmapFactory reads) shown on the entry's chip. */
    public void setPhotoBytes(byte[] photoBytes) {
        this.photoBytes = photoBytes;
    }

    byte[] getPhotoBytes() {
        return photoBytes;
    }

    boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return displayName + " <" + destination + ">";
    }
}
