/*
 * Logging contract that SdkDefaultLogger and SdkSilentLogger implement. It has a level check, an
 * adjustable level, and per-priority methods in three forms: plain, varargs and Throwable. There
 * is also a debug method whose output the default logger may split, and generic log calls with an
 * override flag.
 */
package com.welsavel.sdk;

public interface SdkLogger {

    /**
     * Chunk size, in characters, that SdkDefaultLogger uses when splitting debugEntire output;
     * entries up to this length print in one piece.
     */
    int ENTRY_MAX_LEN = 4000;

    boolean isLoggable(String tag, int priority);

    int getLogLevel();

    void setLogLevel(int level);

    void debugEntire(String tag, String message, Object... params);

    void d(String tag, String message, Throwable t);

    void d(String tag, String msg, Object... params);

    void d(String tag, String msg);

    void v(String tag, String message, Throwable t);

    void v(String tag, String msg, Object... params);

    void v(String tag, String msg);

    void i(String tag, String message, Throwable t);

    void i(String tag, String msg, Object... params);

    void i(String tag, String msg);

    void w(String tag, String message, Throwable t);

    void w(String tag, String msg, Object... params);

    void w(String tag, String msg);

    void e(String tag, String message, Throwable t);

    void e(String tag, String msg, Object... params);

    void e(String tag, String msg);

    void wtf(String tag, String message, Throwable t);

    void wtf(String tag, String msg, Object... params);

    void wtf(String tag, String msg);

    void log(int priority, String tag, String msg);

    void log(int priority, String tag, String msg, boolean override);

}
