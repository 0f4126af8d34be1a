/*
 * Writes and reads Guava Optionals of strings and parcelables in a Parcel. Each value is stored as
 * an int presence flag (1 present, 0 absent), followed by the value only when it is present. Reads
 * must run in the same order and with the same types as the writes, because each read method takes
 * the flag first and then the value.
 */
package com.cytaza.chime.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

/**
 * Reads and writes optionals to and from Parcels.
 *
 * All serialized Optionals are prepended with a boolean flag that specifies whether a value is present.
 */
public class OptionalParcelUtils {

  public static void writeOptionalString(Parcel dest, Optional<String> optional) {
    if (writeFlag(dest, optional)) {
      dest.writeString(optional.get());
    }
  }

  public static void writeOptionalParcelable(Parcel dest, Optional<? extends Parcelable> optional) {
    if (writeFlag(dest, optional)) {
      dest.writeParcelable(optional.get(), 0);
    }
  }

  /**
   * Writes 1 or 0 and returns the same answer, so callers write the value only when a value is
   * present.
   */
  private static <T> boolean writeFlag(Parcel dest, Optional<T> optional) {
    boolean present = optional.isPresent();
    dest.writeInt(present ? 1 : 0);
    return present;
  }

  public static Optional<String> readOptionalString(Parcel in) {
    return readFlag(in) ? Optional.of(in.readString()) : Optional.<String>absent();
  }

  public static <T> Optional<T> readOptionalParcelable(Parcel in, Class<T> clazz) {
    return readFlag(in) ? Optional.of((T) in.readParcelable(clazz.getClassLoader())) : Optional.<T>absent();
  }

  /**
   * Any nonzero int counts as present; only 0 reads as absent.
   */
  private static boolean readFlag(Parcel in) {
    return in.readInt() != EMPTY;
  }

  private static final int EMPTY = 0;
}
