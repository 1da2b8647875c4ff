/*
 * Keeps one Handler on the main looper, created by initialize. post and postDelayed both throw
 * IllegalStateException until initialize has run once.
 */
package com.welsavel.sdk.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts Runnable objects to the main (UI) thread; the foreground twin of {@link BGLooperThreadSrvc}.
 */
public class UiThreadUtil {

	private static final Object lock = new Object();
	private static Handler handler = null;

	public static void initialize(){
		// The lock makes concurrent initialize calls create the handler only once per main looper.
		synchronized (lock){
			// A new main looper (as a test host makes) gets a new handler.
			if (null == handler || handler.getLooper() != Looper.getMainLooper()){
				handler = new Handler(Looper.getMainLooper());
			}
		}
	}

	/**
	 * A null runnable is silently ignored.
	 */
	public static void postDelayed(Runnable runnable, long delayMillis){
		if (null == handler){
			throw new IllegalStateException("Service has not been intialized yet");
		}
		if (null != runnable){
			// Always queued, even when called on the main thread, so a 0 ms delay still runs
			// later.
			handler.postDelayed(runnable, delayMillis);
		}
	}

	public static void post(Runnable runnable){
		if (null == handler){
			throw new IllegalStateException("Service has not been intialized yet");
		}
		if (null != runnable){
			// Already on the main thread: run inline instead of being queued.
			if (handler.getLooper().getThread() == Thread.currentThread()){
				runnable.run();
			}
			else{
				handler.post(runnable);
			}
		}
	}
}
