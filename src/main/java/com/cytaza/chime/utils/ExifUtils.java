package com.cytaza.chime.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.cytaza.chime.common.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the pixels of a JPEG file the way its EXIF orientation says the image is to be shown, so
 * that viewers which ignore the tag show it upright too.
 */
public class ExifUtils {
  private static final Logger2 logger = new Logger2();

  public enum RotationResult {
    ROTATED,
    /** Rotated at half the size, because the full-size image did not fit in memory. */
    ROTATED_AND_SCALED,
    UNMODIFIED,
    INSUFFICIENT_MEMORY,
    UNKNOWN_FAILURE
  }

  /**
   * Rewrites the file in place when its orientation is turned by 90, 180 or 270 degrees; the
   * rewritten file carries no orientation tag. Runs on a background thread.
   */
  public static RotationResult correctImageOrientation(File file) {
    try {
      int orientation = new ExifInterface(file.getAbsolutePath())
          .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      int degrees;
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degrees = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degrees = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degrees = 270;
          break;
        default:
          return RotationResult.UNMODIFIED;
      }

      RotationResult result = RotationResult.ROTATED;
      Bitmap rotated;
      try {
        rotated = rotate(file, degrees, 1);
      } catch (OutOfMemoryError e) {
        logger.warning("ExifUtils", "Not enough memory to rotate the full-size image, scaling it down", e);
        result = RotationResult.ROTATED_AND_SCALED;
        try {
          rotated = rotate(file, degrees, 2);
        } catch (OutOfMemoryError e2) {
          logger.error("ExifUtils", "Not enough memory to rotate the image", e2);
          return RotationResult.INSUFFICIENT_MEMORY;
        }
      }
      if (rotated == null) {
        logger.error("ExifUtils", "Could not decode the image " + file);
        return RotationResult.UNKNOWN_FAILURE;
      }

      FileOutputStream stream = new FileOutputStream(file);
      try {
        rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        stream.flush();
      } finally {
        stream.close();
        rotated.recycle();
      }
      return result;
    } catch (IOException e) {
      logger.error("ExifUtils", "Could not correct the orientation of " + file, e);
      return RotationResult.UNKNOWN_FAILURE;
    }
  }

  /**
   * Returns null when the file cannot be decoded.
   */
  private static Bitmap rotate(File file, int degrees, int sampleSize) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sampleSize;
    Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    if (source == null) {
      return null;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    try {
      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    } finally {
      source.recycle();
    }
  }
}
