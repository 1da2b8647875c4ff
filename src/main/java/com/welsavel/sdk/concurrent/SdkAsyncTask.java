/*
 * Runs one background computation per instance and delivers its outcome on the main thread.
 * executeOnExecutor moves the status from PENDING to RUNNING, wraps doInBackground in a
 * FutureTask, calls onPreExecute on the caller's thread and submits the task. However the
 * FutureTask ends, its done hook posts to the main looper, where onCancelled or onPostExecute runs
 * and the status becomes FINISHED. The cancelled flag, not the FutureTask's state, decides which
 * callback runs. get blocks on the FutureTask, so it needs execute to have been called first.
 */
package com.welsavel.sdk.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's own AsyncTask: doInBackground runs on the executor it is given, onPreExecute on the
 * calling thread, and onPostExecute or onCancelled on the main thread.
 *
 * @param <Params> Type passed in on execute and passed to doInBackground.
 * @param <Progress> Type of progress units.
 * @param <Result> Type passed to onPostExecute.  Return type of doInBackground.
 */
@Deprecated
public abstract class SdkAsyncTask<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * One unbounded cached pool shared by every instance started through execute; it creates
     * threads on demand and reuses idle ones.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Makes postResult fire once at most, so each task gets exactly one main-thread callback.
     */
    private final AtomicBoolean resultPosted = new AtomicBoolean(false);
    /**
     * Null until executeOnExecutor runs; cancel checks for that, while get requires execute to
     * have happened.
     */
    private FutureTask<Result> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() { }

    protected void onPostExecute(Result result) { }

    protected void onCancelled(Result result) { }

    public final Status getStatus() {
        return status;
    }

    public final SdkAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    public final SdkAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
        // A task runs only once: a second execute throws, even after the first run has finished.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        // The Callable captures params, so doInBackground reads them on the worker thread.
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // FutureTask calls done after a normal finish, after an exception or after
                // cancellation; in the last two cases get throws, and the result stays null.
                Result result = null;
                try {
                    result = get();
                } catch (Exception e) {
                    // cancelled, or doInBackground threw: no result
                }
                postResult(result);
            }
        };
        // Runs before submission, so onPreExecute always finishes before doInBackground starts.
        onPreExecute();
        exec.execute(future);
        return this;
    }

    private void postResult(final Result result) {
        if (!resultPosted.compareAndSet(false, true)) {
            return;
        }
        // The Handler is bound to the main looper even though it is built on the worker thread, so
        // the callback runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread at delivery time. A cancel that lands after
                // doInBackground returned but before this runs still picks onCancelled, with the
                // computed result.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
                // Set after the callback, so getStatus still reads RUNNING while onPostExecute or
                // onCancelled runs.
                status = Status.FINISHED;
            }
        });
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when the FutureTask has already completed, so this may return false
        // while onCancelled is still the callback chosen.
        cancelled.set(true);
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
