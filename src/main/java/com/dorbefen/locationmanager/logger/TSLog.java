/*
 * All state is static. Every Logger call reads the one level field, so setLogLevel takes effect
 * for every caller at once. The formatting helpers only build strings and never log.
 */
package com.dorbefen.locationmanager.logger;

import android.util.Log;

/**
 * The library's log: messages are written through android.util.Log, filtered by the level that
 * {@link #setLogLevel(int)} sets. Also formats the blocks and marks that callers append to their messages.
 */
public class TSLog {
    /**
     * The levels are ordered: a message of level L is written when the current level is at least
     * L, so OFF (0) writes nothing and VERBOSE (5) writes every level.
     */
    public static final int LOG_LEVEL_OFF = 0;
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_INFO = 3;
    public static final int LOG_LEVEL_DEBUG = 4;
    public static final int LOG_LEVEL_VERBOSE = 5;

    private static final String TAG = "TSLog";
    private static final String BOX_LINE = "══════════════════════════════════════════════";

    /**
     * Starts at VERBOSE, so every message is written until setLogLevel lowers the level.
     */
    private static int logLevel = LOG_LEVEL_VERBOSE;
    private static int maxHistory;

    public static final Logger logger = new Logger();

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * @param days how many days of log history are kept
     */
    public static void setMaxHistory(int days) {
        maxHistory = days;
    }

    /**
     * header("Config") gives a newline, then "╔" and the rule, then "║ Config", then "╠" and the
     * rule, each ending in a newline, so boxRow lines can follow under it.
     */
    public static String header(String title) {
        return "\n╔" + BOX_LINE + "\n║ " + title + "\n╠" + BOX_LINE + "\n";
    }

    public static String boxRow(String text) {
        return "║ " + text + "\n";
    }

    public static String ok(String text) {
        return "✅  " + text;
    }

    public static String warn(String text) {
        return "⚠️  " + text;
    }

    public static String error(String text) {
        return "‼️  " + text;
    }

    /**
     * Each method checks the level, then writes under the single tag "TSLog". At WARNING (2),
     * error and warn are written while info and debug are dropped.
     */
    public static class Logger {
        public void debug(String message) {
            if (logLevel >= LOG_LEVEL_DEBUG) { Log.d(TAG, message); }
        }

        public void info(String message) {
            if (logLevel >= LOG_LEVEL_INFO) { Log.i(TAG, message); }
        }

        public void warn(String message) {
            if (logLevel >= LOG_LEVEL_WARNING) { Log.w(TAG, message); }
        }

        public void error(String message) {
            if (logLevel >= LOG_LEVEL_ERROR) { Log.e(TAG, message); }
        }

        public void error(String message, Throwable error) {
            if (logLevel >= LOG_LEVEL_ERROR) { Log.e(TAG, message, error); }
        }
    }
}
