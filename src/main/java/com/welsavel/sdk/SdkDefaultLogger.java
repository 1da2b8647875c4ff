/*
 * Writes SDK log output to the Android Log, dropping any message whose priority is below a
 * settable minimum level that starts at INFO. Each level method first checks isLoggable. Surviving
 * messages go through logInternal into printLog, which formats the message, appends a stack trace
 * when the last argument is a Throwable, and prints it. Only debugEntire allows splitting long
 * entries into chunks. The wtf methods call printLog with the wtf flag, so they go through Log.wtf
 * instead of Log.println.
 */
package com.welsavel.sdk;

import android.util.Log;

import java.util.Arrays;

public class SdkDefaultLogger implements SdkLogger {

    /**
     * Minimum priority that gets printed; setLogLevel can change it at any time.
     */
    private int level;

    public SdkDefaultLogger(int logLevel) {
        this.level = logLevel;
    }

    public SdkDefaultLogger() {
        // With the INFO default, debug and verbose calls print nothing until the level is lowered.
        this(Log.INFO);
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // The tag is ignored. For example, at level INFO (4) a DEBUG (3) call fails because 4 <= 3
        // is false, while an ERROR (6) call passes.
        return this.level <= level;
    }

    @Override
    public int getLogLevel() {
        return level;
    }

    @Override
    public void setLogLevel(int level) {
        this.level = level;
    }

    @Override
    public void debugEntire(String tag, String msg, Object... args) {
        if (isLoggable(tag, Log.DEBUG)) {
            // This is the only call that passes splitAllowed as true, so only debugEntire output
            // is chunked.
            logInternal(Log.DEBUG, true, tag, msg, args);
        }
    }

    @Override
    public void d(String tag, String msg, Throwable throwable) {
        if (isLoggable(tag, Log.DEBUG)) {
            // The throwable becomes the single vararg, so printLog sees it as the last parameter
            // and appends its stack trace.
            logInternal(Log.DEBUG, false, tag, msg, throwable);
        }
    }

    @Override
    public void d(String tag, String msg, Object... params) {
        if (isLoggable(tag, Log.DEBUG)) {
            logInternal(Log.DEBUG, false, tag, msg, params);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (isLoggable(tag, Log.DEBUG)) {
            logInternal(Log.DEBUG, false, tag, msg);
        }
    }

    @Override
    public void v(String tag, String msg, Throwable throwable) {
        if (isLoggable(tag, Log.VERBOSE)) {
            logInternal(Log.VERBOSE, false, tag, msg, throwable);
        }
    }

    @Override
    public void v(String tag, String msg, Object... params) {
        if (isLoggable(tag, Log.VERBOSE)) {
            logInternal(Log.VERBOSE, false, tag, msg, params);
        }
    }

    @Override
    public void v(String tag, String msg) {
        if (isLoggable(tag, Log.VERBOSE)) {
            logInternal(Log.VERBOSE, false, tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg, Throwable throwable) {
        if (isLoggable(tag, Log.INFO)) {
            logInternal(Log.INFO, false, tag, msg, throwable);
        }
    }

    @Override
    public void i(String tag, String msg, Object... params) {
        if (isLoggable(tag, Log.INFO)) {
            logInternal(Log.INFO, false, tag, msg, params);
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (isLoggable(tag, Log.INFO)) {
            logInternal(Log.INFO, false, tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg, Throwable throwable) {
        if (isLoggable(tag, Log.WARN)) {
            logInternal(Log.WARN, false, tag, msg, throwable);
        }
    }

    @Override
    public void w(String tag, String msg, Object... params) {
        if (isLoggable(tag, Log.WARN)) {
            logInternal(Log.WARN, false, tag, msg, params);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (isLoggable(tag, Log.WARN)) {
            logInternal(Log.WARN, false, tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        if (isLoggable(tag, Log.ERROR)) {
            logInternal(Log.ERROR, false, tag, msg, throwable);
        }
    }

    @Override
    public void e(String tag, String msg, Object... params) {
        if (isLoggable(tag, Log.ERROR)) {
            logInternal(Log.ERROR, false, tag, msg, params);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (isLoggable(tag, Log.ERROR)) {
            logInternal(Log.ERROR, false, tag, msg);
        }
    }

    @Override
    public void wtf(String tag, String msg, Throwable throwable) {
        if (isLoggable(tag, Log.ASSERT)) {
            // Goes straight to printLog with wtf set and splitting off; ASSERT is the highest
            // priority, so these calls pass unless the level is set above it.
            printLog(Log.ASSERT, false, true, tag, msg, throwable);
        }
    }

    @Override
    public void wtf(String tag, String msg, Object... params) {
        if (isLoggable(tag, Log.ASSERT)) {
            printLog(Log.ASSERT, false, true, tag, msg, params);
        }
    }

    @Override
    public void wtf(String tag, String msg) {
        if (isLoggable(tag, Log.ASSERT)) {
            printLog(Log.ASSERT, false, true, tag, msg);
        }
    }

    @Override
    public void log(int priority, String tag, String msg) {
        log(priority, tag, msg, false);
    }

    @Override
    public void log(int priority, String tag, String msg, boolean override) {
        // When override is true, the level check is skipped and the given priority goes straight
        // to Log.println.
        if (override || isLoggable(tag, priority)) {
            logInternal(priority, false, tag, msg);
        }
    }

    private static void logInternal(int priority, boolean splitAllowed, String tag, String msg, Object... params) {
        printLog(priority, splitAllowed, false, tag, msg, params);
    }

    private static void printLog(int priority, boolean splitAllowed, boolean wtf, String tag, String msg, Object... params) {
        // A trailing Throwable is removed from the format arguments and its stack trace is
        // appended after a newline. For example, d(tag, "failed", t) logs "failed", then the
        // trace.
        String entry = params != null && params.length > 0 && params[params.length - 1] instanceof Throwable
                ? formatMessage(msg, Arrays.copyOf(params, params.length - 1)) + "\n" + Log.getStackTraceString((Throwable) params[params.length - 1])
                : formatMessage(msg, params);

        // The chunk count is rounded up. A 9500-character entry gives 9500 / 4000 = 2 with
        // remainder 1500, so three chunks: [0,4000), [4000,8000) and [8000,9500).
        if (splitAllowed && entry.length() > ENTRY_MAX_LEN) {
            int countOfMessages = entry.length() / ENTRY_MAX_LEN;
            if (entry.length() % ENTRY_MAX_LEN > 0) {
                countOfMessages++;
            }

            for(int i = 0; i < countOfMessages; ++i) {
                int start = i * ENTRY_MAX_LEN;
                int end = (i + 1) * ENTRY_MAX_LEN;
                // Clamps the last chunk to the entry's end. Each printed chunk also carries the
                // "Log message chunk i of n" header, so it is slightly longer than ENTRY_MAX_LEN.
                if (end >= entry.length()) {
                    end = entry.length();
                }

                if (wtf) {
                    Log.wtf(tag, "Log message chunk " + (i+1) + " of " + countOfMessages + ":\n" + entry.substring(start, end));
                } else {
                    Log.println(priority, tag, "Log message chunk " + (i + 1) + " of " + countOfMessages + ":\n" + entry.substring(start, end));
                }
            }
        } else if (wtf){
            Log.wtf(tag, entry);
        } else {
            Log.println(priority, tag, entry);
        }
    }

    /**
     * Each {} is turned into %s and filled in order, so formatMessage("id {} of {}", 2, 5) gives
     * "id 2 of 5".
     */
    private static String formatMessage(String msg, Object... params) {
        String message;
        try {
            // Lets us use {} as format specifier.
            final String formattableString = msg.replaceAll("\\{\\}", "%s");
            message = String.format(formattableString, params);
        } catch (Exception ex) {
            // Used when String.format throws, for example when "a {}" has no arguments, which logs
            // "a {}[]". Extra arguments do not throw; they are simply ignored.
            message = msg + Arrays.toString(params);
        }

        return message;
    }

}
