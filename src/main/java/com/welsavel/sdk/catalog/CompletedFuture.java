/*
 * Every method answers at once from the one value stored by the constructor. Neither get overload
 * can throw ExecutionException, InterruptedException or TimeoutException, and a null value is
 * returned as is.
 */
package com.welsavel.sdk.catalog;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Future} that already holds its value, returned when a result is served from the cache
 * instead of the network. It is done from the start, can never be cancelled and never blocks.
 *
 * @param <T> the class type of the held value
 */
class CompletedFuture<T> implements Future<T> {
    /**
     * May be null; both get overloads return it unchanged.
     */
    private final T value;

    CompletedFuture(T value) {
        this.value = value;
    }

    /**
     * The work is already finished, so there is nothing to cancel.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        // Matches cancel, which always refuses.
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    /**
     * Returns at once; the timeout is never reached.
     */
    @Override
    public T get(long timeout, TimeUnit unit) {
        return value;
    }
}
