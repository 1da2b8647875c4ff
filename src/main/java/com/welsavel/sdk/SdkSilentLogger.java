/*
 * SdkLogger that discards everything: isLoggable is always false and every logging method has an
 * empty body. The reported level stays fixed at Log.ASSERT whatever setLogLevel receives.
 */
package com.welsavel.sdk;

import android.util.Log;

public class SdkSilentLogger implements SdkLogger {

    @Override
    public boolean isLoggable(String tag, int priority) {
        // Code that checks isLoggable before building a message will therefore never build one
        // with this logger.
        return false;
    }

    @Override
    public int getLogLevel() {
        // Reports ASSERT, the highest Android priority, and it never changes because setLogLevel
        // stores nothing.
        return Log.ASSERT;
    }

    @Override
    public void setLogLevel(int level) {
    }

    @Override
    public void debugEntire(String tag, String message, Object... params) { }

    @Override
    public void d(String tag, String message, Throwable t) { }

    @Override
    public void d(String tag, String msg, Object... params) { }

    @Override
    public void d(String tag, String msg) { }

    @Override
    public void v(String tag, String message, Throwable t) { }

    @Override
    public void v(String tag, String msg, Object... params) { }

    @Override
    public void v(String tag, String msg) { }

    @Override
    public void i(String tag, String message, Throwable t) { }

    @Override
    public void i(String tag, String msg, Object... params) { }

    @Override
    public void i(String tag, String msg) { }

    @Override
    public void w(String tag, String message, Throwable t) { }

    @Override
    public void w(String tag, String msg, Object... params) { }

    @Override
    public void w(String tag, String msg) { }

    @Override
    public void e(String tag, String message, Throwable t) { }

    @Override
    public void e(String tag, String msg, Object... params) { }

    @Override
    public void e(String tag, String msg) { }

    @Override
    public void wtf(String tag, String message, Throwable t) { }

    @Override
    public void wtf(String tag, String msg, Object... params) { }

    @Override
    public void wtf(String tag, String msg) { }

    @Override
    public void log(int priority, String tag, String msg) { }

    /**
     * Even with override set to true nothing prints here, unlike SdkDefaultLogger, where override
     * skips the level check.
     */
    @Override
    public void log(int priority, String tag, String msg, boolean override) { }

}
