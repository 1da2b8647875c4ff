package com.welsavel.sdk.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Provides a single background looper thread to which Runnable objects can be posted, so work can be
 * moved off of the main thread without creating / destroying a thread for each task.
 */
@SuppressWarnings("unused")
public class BGLooperThreadSrvc {

	/**
	 * Guards creation of the thread so concurrent initialize() calls start at most one.
	 */
	private static final Object lock = new Object();
	private static Thread thread = null;
	private static volatile Handler handler = null;

	public static void initialize(){
		synchronized (lock){
			if (null == thread){
				// The handler is assigned on the new thread; initialize() waits below until the
				// looper is prepared so post() can be called as soon as it returns.
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						runLooper();
					}
				});
				thread.start();
			}
			boolean interrupted = false;
			while (null == handler){
				try {
					lock.wait();
				}
				catch (InterruptedException e){
					interrupted = true;
				}
			}
			if (interrupted){
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Runs on the background thread; the Handler must be created after Looper.prepare() on this
	 * same thread to bind to its looper.
	 */
	private static void runLooper(){
		Looper.prepare();
		synchronized (lock){
			handler = new Handler(Looper.myLooper());
			lock.notifyAll();
		}
		while (true){
			try {
				// Blocks for the thread's lifetime, processing posted Runnables in order.
				Looper.loop();
				return;
			}
			catch (Throwable t){
				// A failure from a posted Runnable is logged and the loop resumes with the
				// remaining queued work.
				t.printStackTrace();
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
			handler.postDelayed(runnable, delayMillis);
		}
	}

	public static void post(Runnable runnable){
		if (null == handler){
			throw new IllegalStateException("Service has not been intialized yet");
		}
		if (null != runnable){
			// Already on the looper thread: run inline, so the task runs before this call returns
			// instead of being queued.
			if (handler.getLooper().getThread() == Thread.currentThread()){
				runnable.run();
			}
			else{
				handler.post(runnable);
			}
		}
	}

}
