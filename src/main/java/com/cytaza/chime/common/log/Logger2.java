/*
 * Logs through android.util.Log and also keeps a copy of each accepted message in one static,
 * size-bounded buffer shared by all Logger2 instances, which getDump joins into one text. Verbose
 * and debug calls are gated by the static minLevel, while info and the levels above it always
 * pass. Each message is prefixed with a timestamp, a priority and the tag, and a throwable's stack
 * trace, following its chain of causes, is appended with that prefix on every line. Buffer access
 * is synchronized on the buffer object.
 */
package com.cytaza.chime.common.log;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.common.base.Joiner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class Logger2 {

    /**
     * Read once per instance, with "\n" used when the system property is unset.
     */
    protected final String lineSeparator = System.getProperty("line.separator", "\n");

    /**
     * Minimum log level (1 = verbose, 2 = debug).
     * Verbose and debug messages below the minimum log level are discarded and no method is invoked.
     */
    public static int minLevel = 1;

    /**
     * Static, so every instance writes to and dumps from the same buffer; the capacity of 1024 *
     * 512 = 524288 is counted in LogBuffer.sizeOf units, not in entries.
     */
    private static final LogBuffer buffer;

    static {
        buffer = new LogBuffer(1024 * 512);
    }

    /**
     * Timestamp format for log messages.
     */
    @SuppressLint("SimpleDateFormat")
    private final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {

        // A ThreadLocal is used because SimpleDateFormat is not thread-safe; each thread builds
        // its own formatter on its first get().
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            // Month, day and time down to milliseconds, with no year and no time zone shown.
            return new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        }

    };

    public int verbose(String tag, String msg) {
        // At minLevel 1 verbose messages pass; at 2 or 3 the call returns 0 without touching the
        // buffer or Log.
        if (minLevel <= 1) {
            log(LogPriority.VERBOSE, tag, msg);
            return Log.v(tag, msg);
        }
        return 0;
    }

    public int verbose(String tag, String msg, Throwable tr) {
        if (minLevel <= 1) {
            log(LogPriority.VERBOSE, tag, msg, tr);
            return Log.v(tag, msg, tr);
        }
        return 0;
    }

    public int debug(String tag, String msg) {
        // At minLevel 1 or 2 debug messages pass; at 3 the call returns 0 and nothing is logged.
        if (minLevel <= 2) {
            log(LogPriority.DEBUG, tag, msg);
            return Log.d(tag, msg);
        }
        return 0;
    }

    public int debug(String tag, String msg, Throwable tr) {
        if (minLevel <= 2) {
            log(LogPriority.DEBUG, tag, msg, tr);
            return Log.d(tag, msg, tr);
        }
        return 0;
    }

    public int info(String tag, String msg) {
        log(LogPriority.INFO, tag, msg);
        return Log.i(tag, msg);
    }

    public int info(String tag, String msg, Throwable tr) {
        log(LogPriority.INFO, tag, msg, tr);
        return Log.i(tag, msg, tr);
    }

    public int warning(String tag, String msg) {
        log(LogPriority.WARNING, tag, msg);
        return Log.w(tag, msg);
    }

    public int warning(String tag, String msg, Throwable tr) {
        log(LogPriority.WARNING, tag, msg, tr);
        return Log.w(tag, msg, tr);
    }

    public int error(String tag, String msg) {
        log(LogPriority.ERROR, tag, msg);
        return Log.e(tag, msg);
    }

    public int error(String tag, String msg, Throwable tr) {
        log(LogPriority.ERROR, tag, msg, tr);
        return Log.e(tag, msg, tr);
    }

    public int wtf(String tag, String msg) {
        log(LogPriority.WTF, tag, msg);
        return Log.wtf(tag, msg);
    }

    public int wtf(String tag, String msg, Throwable tr) {
        log(LogPriority.WTF, tag, msg, tr);
        return Log.wtf(tag, msg, tr);
    }

    /**
     * Takes the instance lock and then the buffer lock, while log takes only the buffer lock.
     * Entries come out newest first because append2 inserts at the head, and they are joined with
     * the line separator.
     */
    public synchronized String getDump() {
        synchronized (buffer) {
            return Joiner.on(lineSeparator).join(buffer);
        }
    }

    private void log(LogPriority priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    private void log(LogPriority priority, String tag, String msg, Throwable throwable) {
        final String timestamp = timestamp();
        // Example: priority DEBUG and tag "Net" give the timestamp, a space, "  D/Net: ", because
        // the priority value is padded to three characters.
        final String prefix = timestamp + " " + priority.value + "/" + tag + ": ";
        String message = prefix + msg;
        if (throwable != null) {
            // The first trace line repeats the prefix; stackTraceToString then adds the prefix to
            // each frame and to each "caused by" line.
            message += lineSeparator + prefix + stackTraceToString(prefix, throwable);
        }
        // Only the append is locked and the formatting happens before it, so two threads can
        // insert entries in a different order than their timestamps.
        synchronized (buffer) {
            buffer.append2(message);
        }
    }

    /**
     * Timestamp for log message.
     */
    private String timestamp() {
        return dateFormat.get().format(new Date());
    }

    /**
     * Stringify stack trace
     */
    private String stackTraceToString(String prefix, Throwable throwable) {
        // Starts with throwable.toString(), then adds one tab-indented frame per line.
        final StringBuilder builder = new StringBuilder(throwable.toString());
        builder.append(lineSeparator);
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (stackTrace != null) {
            for (final StackTraceElement traceElement : stackTrace) {
                builder.append(prefix).append("\t").append(traceElement).append(lineSeparator);
            }
        }
        // Recurses into each cause until a throwable with no cause is reached.
        if (throwable.getCause() != null) {
            builder.append(prefix).append("caused by: ")
                    .append(stackTraceToString(prefix, throwable.getCause()));
        }
        return builder.toString();
    }

    @SuppressWarnings("serial")
    protected static class LogBuffer extends LinkedList<String> {

        private final int maxSize;
        /**
         * Running sum of sizeOf over the current entries; append2 and clear keep it in step with
         * the list.
         */
        private int currentSize = 0;

        public LogBuffer(int maxSize) {
            this.maxSize = maxSize;
        }

        @Override
        public void addFirst(String s) {
            // Routes addFirst through append2 so that size tracking and trimming apply to it as
            // well.
            append2(s);
        }

        public void append2(String s) {
            super.addFirst(s);

            currentSize += sizeOf(s);

            // The size() > 1 check always keeps the newest entry, even one that alone passes
            // maxSize: with maxSize 100 and a single entry costing 200, nothing is removed.
            while (currentSize > maxSize && size() > 1) {
                final String removed = removeLast();
                currentSize -= sizeOf(removed);
            }
        }

        @Override
        public void clear() {
            super.clear();
            // Resets the running total so that later trimming starts from an empty count.
            currentSize = 0;
        }

        protected static int sizeOf(String s) {
            // Estimate of two bytes per char (Character.SIZE 16 / Byte.SIZE 8) plus 12 bytes of
            // fixed cost (3 * 32 / 8); for example, "abc" counts 3 * 2 + 12 = 18.
            return (s.length() * Character.SIZE / Byte.SIZE) + (3 * Integer.SIZE / Byte.SIZE);
        }
    }

    static enum LogPriority {

        /**
         * Every value is three characters wide so the priority column lines up in the dump.
         */
        VERBOSE("  V"), DEBUG("  D"), INFO("  I"), WARNING("  W"), ERROR("  E"), WTF("WTF");

        final String value;

        private LogPriority(String value) {
            this.value = value;
        }
    }

}
