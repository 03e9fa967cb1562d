// Replacement for an slf4j Android binding with a settable level (no served binding has
// setLogLevel): every logger writes to android.util.Log at or above the level set.
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class AndroidLogger extends MarkerIgnoringBase {
    /**
     * Every logger shares this one level, unlike slf4j-android, which asks Log.isLoggable for each
     * tag.
     */
    private static volatile int level = Log.INFO;
    private final String tag;

    AndroidLogger(String name) {
        this.name = name;
        // The tag is only the part after the last dot, cut to its first 23 characters, so
        // com.foo.Bar logs as Bar. slf4j-android keeps the whole name when it fits in 23
        // characters and abbreviates it otherwise.
        String simple = name.substring(name.lastIndexOf('.') + 1);
        tag = simple.length() > 23 ? simple.substring(0, 23) : simple;
    }

    /** android.util.Log levels: VERBOSE 2 ... ASSERT 7. */
    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    private boolean on(int priority) {
        return priority >= level;
    }

    private void log(int priority, String format, Object... args) {
        if (on(priority)) {
            FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
            String message = tuple.getMessage();
            if (tuple.getThrowable() != null) {
                message += '\n' + Log.getStackTraceString(tuple.getThrowable());
            }
            Log.println(priority, tag, message);
        }
    }

    public boolean isTraceEnabled() { return on(Log.VERBOSE); }
    public void trace(String msg) { log(Log.VERBOSE, msg); }
    public void trace(String format, Object arg) { log(Log.VERBOSE, format, arg); }
    public void trace(String format, Object arg1, Object arg2) { log(Log.VERBOSE, format, arg1, arg2); }
    public void trace(String format, Object... arguments) { log(Log.VERBOSE, format, arguments); }
    public void trace(String msg, Throwable t) { log(Log.VERBOSE, msg, t); }

    public boolean isDebugEnabled() { return on(Log.DEBUG); }
    public void debug(String msg) { log(Log.DEBUG, msg); }
    public void debug(String format, Object arg) { log(Log.DEBUG, format, arg); }
    public void debug(String format, Object arg1, Object arg2) { log(Log.DEBUG, format, arg1, arg2); }
    public void debug(String format, Object... arguments) { log(Log.DEBUG, format, arguments); }
    public void debug(String msg, Throwable t) { log(Log.DEBUG, msg, t); }

    public boolean isInfoEnabled() { return on(Log.INFO); }
    public void info(String msg) { log(Log.INFO, msg); }
    public void info(String format, Object arg) { log(Log.INFO, format, arg); }
    public void info(String format, Object arg1, Object arg2) { log(Log.INFO, format, arg1, arg2); }
    public void info(String format, Object... arguments) { log(Log.INFO, format, arguments); }
    public void info(String msg, Throwable t) { log(Log.INFO, msg, t); }

    public boolean isWarnEnabled() { return on(Log.WARN); }
    public void warn(String msg) { log(Log.WARN, msg); }
    public void warn(String format, Object arg) { log(Log.WARN, format, arg); }
    public void warn(String format, Object arg1, Object arg2) { log(Log.WARN, format, arg1, arg2); }
    public void warn(String format, Object... arguments) { log(Log.WARN, format, arguments); }
    public void warn(String msg, Throwable t) { log(Log.WARN, msg, t); }

    public boolean isErrorEnabled() { return on(Log.ERROR); }
    public void error(String msg) { log(Log.ERROR, msg); }
    public void error(String format, Object arg) { log(Log.ERROR, format, arg); }
    public void error(String format, Object arg1, Object arg2) { log(Log.ERROR, format, arg1, arg2); }
    public void error(String format, Object... arguments) { log(Log.ERROR, format, arguments); }
    public void error(String msg, Throwable t) { log(Log.ERROR, msg, t); }
}
