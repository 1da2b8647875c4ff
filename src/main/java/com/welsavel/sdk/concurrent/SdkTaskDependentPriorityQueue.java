/*
 * Blocking queue that keeps two collections under one lock: a priority heap of tasks whose
 * dependencies are addressed, and a list of tasks still waiting. offer sorts each task into one of
 * the two. take and the poll methods only return from the heap, and wait on notEmpty while it is
 * empty. Waiting tasks leave the list only through recycleBlockedQueue, remove or drainTo, so
 * recycleBlockedQueue must be called once dependencies may have completed. size, iterator, remove
 * and drainTo cover both collections.
 */
package com.welsavel.sdk.concurrent;

import android.support.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Work queue of the {@link SdkTaskPriorityExecutor}: it hands out only tasks whose dependencies are
 * complete, highest priority first. Tasks still waiting on another task are kept aside until
 * {@link #recycleBlockedQueue()} finds them ready.
 */
@Deprecated
public class SdkTaskDependentPriorityQueue<T extends Runnable & SdkTaskDependent<SdkTask> & SdkTask & SdkTaskPriorityWrapper<SdkTask>>
        extends AbstractQueue<T> implements BlockingQueue<T> {

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    /**
     * A PriorityQueue with no comparator, so it orders tasks by their natural ordering and needs
     * them to be Comparable.
     */
    private final PriorityQueue<T> ready = new PriorityQueue<>();
    /**
     * Kept in insertion order and scanned in full on each recycleBlockedQueue call.
     */
    private final List<T> blocked = new ArrayList<>();

    /** Queues every task: a ready one to be handed out, any other aside; never refuses. */
    @Override
    public boolean offer(@NonNull T task) {
        lock.lock();
        try {
            if (task.areDependenciesAddressed()) {
                ready.offer(task);
                // One new ready task needs only one waiting taker to wake.
                notEmpty.signal();
            } else {
                // No signal here, because a blocked task cannot be taken.
                blocked.add(task);
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    /** Moves the blocked tasks whose dependencies are now complete to the ready queue. */
    public void recycleBlockedQueue() {
        lock.lock();
        try {
            Iterator<T> it = blocked.iterator();
            while (it.hasNext()) {
                T task = it.next();
                // Dependencies are checked again at this point; a task whose dependencies are
                // still open stays in the list until the next call.
                if (task.areDependenciesAddressed()) {
                    it.remove();
                    ready.offer(task);
                }
            }
            if (!ready.isEmpty()) {
                // signalAll, because several tasks may have become ready at once and several
                // takers may be waiting.
                notEmpty.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(@NonNull T task) {
        // Never blocks, since offer accepts every task.
        offer(task);
    }

    @Override
    public boolean offer(T task, long timeout, @NonNull TimeUnit unit) {
        // The timeout is ignored because offer never waits.
        return offer(task);
    }

    @Override
    public T take() throws InterruptedException {
        // lockInterruptibly lets an interrupted worker give up even while it waits for the lock.
        lock.lockInterruptibly();
        try {
            // A loop rather than an if, because await can return spuriously, or another taker may
            // empty the heap first.
            while (ready.isEmpty()) {
                notEmpty.await();
            }
            return ready.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T poll(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            while (ready.isEmpty()) {
                if (nanos <= 0) {
                    return null;
                }
                // awaitNanos returns the time left. For example, poll(100 ms) woken at 30 ms by a
                // task another thread then takes waits about 70 ms more, and returns null once the
                // time left reaches zero or below.
                nanos = notEmpty.awaitNanos(nanos);
            }
            return ready.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T poll() {
        lock.lock();
        try {
            return ready.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T peek() {
        lock.lock();
        try {
            return ready.peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            // Looks in the heap first and removes at most one occurrence.
            return ready.remove(o) || blocked.remove(o);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int drainTo(@NonNull Collection<? super T> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(@NonNull Collection<? super T> c, int maxElements) {
        lock.lock();
        try {
            int n = 0;
            // Ready tasks go first in priority order, then blocked ones in insertion order, so
            // tasks with open dependencies are drained too. For example, maxElements 3 with 2
            // ready and 4 blocked moves both ready tasks and the oldest blocked task.
            while (n < maxElements && !ready.isEmpty()) {
                c.add(ready.poll());
                n++;
            }
            Iterator<T> it = blocked.iterator();
            while (n < maxElements && it.hasNext()) {
                c.add(it.next());
                it.remove();
                n++;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /** A snapshot: the ready tasks, then the blocked ones. */
    @NonNull
    @Override
    public Iterator<T> iterator() {
        lock.lock();
        try {
            // Copying the heap keeps its internal array order, which is not priority order.
            List<T> all = new ArrayList<>(ready);
            all.addAll(blocked);
            return all.iterator();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            // Counts blocked tasks as well, so size can be nonzero while take would still wait.
            return ready.size() + blocked.size();
        } finally {
            lock.unlock();
        }
    }
}
