/*
 * Writes to the Android log under one tag, "JZ" unless given; d and debug both log at debug level.
 */
package com.lormevio.accounting.utils;

import android.util.Log;

/**
 * Logs a message, formatted with its arguments, or with the stack of a last Throwable argument.
 */
public class AppLogger {
    private final String tag;

    public AppLogger() {
        this("JZ");
    }

    public AppLogger(String tag) {
        this.tag = tag;
    }

    public void d(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public void debug(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public void error(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    private void log(int level, String msg, Object[] args) {
        // A trailing Throwable wins: the message is not formatted and the other arguments are
        // dropped, so error("x %s", "a", e) logs "x %s" followed by the stack.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            msg = msg + '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        } else if (args.length > 0) {
            msg = String.format(msg, args);
        }
        Log.println(level, tag, msg);
    }
}
