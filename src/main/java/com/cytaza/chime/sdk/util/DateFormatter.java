/*
 * Parses and formats dates in a fixed UTC pattern with milliseconds and a literal Z. The methods
 * are synchronized because they share one SimpleDateFormat, which is not thread-safe.
 */
package com.cytaza.chime.sdk.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

    private final SimpleDateFormat isoFormat;

    @SuppressLint("SimpleDateFormat")
    public DateFormatter() {
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public synchronized Date parse(String date) throws ParseException {
        return isoFormat.parse(date);
    }

    public synchronized String format(Date date) {
        return isoFormat.format(date);
    }
}
