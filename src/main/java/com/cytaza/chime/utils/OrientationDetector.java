/*
 * Turns accelerometer and magnetic-field sensor events into a coarse device orientation. Each
 * event overwrites this object's cached reading for its own sensor, so one detector should receive
 * events from both sensors. The two latest readings are combined into a rotation matrix, whose
 * pitch and roll in degrees are sorted into buckets at ±45 degrees. When a hardware keyboard is
 * open, the result is rotated a quarter turn.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.cytaza.chime.common.log.Logger2;

public class OrientationDetector {
  private final Logger2 logger;
  /**
   * Latest x, y, z per sensor; both stay zero until that sensor's first event arrives, so early
   * calls combine a real reading with zeros.
   */
  private float[] accelerometerValues = new float[3];
  private float[] magneticValues = new float[3];

  public enum Orientation {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    UNKNOWN
  }

  public OrientationDetector(Logger2 logger) {
    this.logger = logger;
  }

  public Orientation getOrientation(Context context, SensorEvent event) {
    float[] values;
    switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        values = accelerometerValues;
        break;
      case Sensor.TYPE_MAGNETIC_FIELD:
        values = magneticValues;
        break;
      default:
        throw new IllegalArgumentException("Sensor event must be from accelerometer or magnetic field sensor.");
    }

    // Only the first three components are kept, overwriting the cache of the sensor that sent this
    // event.
    System.arraycopy(event.values, 0, values, 0, 3);

    final float[] R = new float[9];
    final float[] I = new float[9];

    // getRotationMatrix returns false when no matrix can be built from the two readings, which
    // gives UNKNOWN.
    if (!SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues)) {
      return Orientation.UNKNOWN;
    }

    float[] result = new float[3];
    SensorManager.getOrientation(R, result);

    int orientation = context.getResources().getConfiguration().hardKeyboardHidden;
    boolean keyboardOpen = orientation == Configuration.HARDKEYBOARDHIDDEN_NO;

    // Radians are converted to whole degrees, truncated toward zero: a pitch of -0.9 rad is about
    // -51.6 degrees, becomes -51, and selects UP, or LEFT with the keyboard open.
    int pitch = (int) (result[1] * (180.0 / Math.PI));
    int roll = (int) (result[2] * (180.0 / Math.PI));

    // Pitch is checked first, and roll decides only when pitch is within ±45. A roll of 135
    // degrees or more either way stays UNKNOWN.
    Orientation userOrientation = Orientation.UNKNOWN;
    if (pitch < -45) {
      userOrientation = keyboardOpen ? Orientation.LEFT : Orientation.UP;
    } else if (pitch > 45) {
      userOrientation = keyboardOpen ? Orientation.RIGHT : Orientation.DOWN;
    } else if (roll < -45 && roll > -135) {
      userOrientation = keyboardOpen ? Orientation.UP : Orientation.RIGHT;
    } else if (roll > 45 && roll < 135) {
      userOrientation = keyboardOpen ? Orientation.DOWN : Orientation.LEFT;
    }

    logger.verbose("OrientationUtils", "Orientation: " + userOrientation + " pitch: " + pitch + " roll: " + roll);
    return userOrientation;
  }
}
