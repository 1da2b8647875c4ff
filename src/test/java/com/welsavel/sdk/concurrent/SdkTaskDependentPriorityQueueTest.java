/*
 * Tests the executor's dependency-aware priority queue using no-op future tasks that only carry a
 * priority. Ready tasks must come out highest priority first. A task whose dependency is
 * unfinished stays in the queue, still counted by size(), until the dependency is marked complete
 * and recycleBlockedQueue is called.
 */
package com.welsavel.sdk.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTaskDependentPriorityQueueTest {

    private static SdkPriorityTask taskOf(final SdkTaskPriority priority) {
        return new SdkPriorityTask() {
            @Override
            public SdkTaskPriority getTaskPriority() {
                return priority;
            }
        };
    }

    /**
     * Wraps the delegate in a future task with an empty body and a null result; the queue orders
     * these by the delegate's priority and dependencies.
     */
    private static SdkPriorityFutureTask<Void> queued(SdkPriorityTask delegate) {
        return new SdkPriorityFutureTask<Void>(new Runnable() {
            @Override
            public void run() { }
        }, null, delegate);
    }

    @Test
    public void handsOutReadyTasksHighestPriorityFirst() throws Exception {
        SdkTaskDependentPriorityQueue<SdkPriorityFutureTask<Void>> queue = new SdkTaskDependentPriorityQueue<>();
        SdkPriorityFutureTask<Void> minor = queued(taskOf(SdkTaskPriority.MINOR));
        SdkPriorityFutureTask<Void> urgent = queued(taskOf(SdkTaskPriority.URGENT));
        SdkPriorityFutureTask<Void> normal = queued(taskOf(SdkTaskPriority.NORMAL));
        // Offered in an order unlike their priority, so the polls below show that the queue
        // reorders them.
        queue.offer(minor);
        queue.offer(urgent);
        queue.offer(normal);

        assertEquals(urgent, queue.poll(0, TimeUnit.MILLISECONDS));
        assertEquals(normal, queue.poll(0, TimeUnit.MILLISECONDS));
        assertEquals(minor, queue.poll(0, TimeUnit.MILLISECONDS));
    }

    @Test
    public void holdsTaskBackUntilItsDependencyIsComplete() throws Exception {
        SdkTaskDependentPriorityQueue<SdkPriorityFutureTask<Void>> queue = new SdkTaskDependentPriorityQueue<>();
        SdkPriorityTask dependency = taskOf(SdkTaskPriority.NORMAL);
        SdkPriorityTask dependent = taskOf(SdkTaskPriority.URGENT);
        dependent.addTaskDependent(dependency);
        SdkPriorityFutureTask<Void> waiting = queued(dependent);
        SdkPriorityFutureTask<Void> minor = queued(taskOf(SdkTaskPriority.MINOR));
        queue.offer(waiting);
        queue.offer(minor);

        assertEquals(minor, queue.poll(0, TimeUnit.MILLISECONDS));
        // While only the blocked task is left, a 10 ms timed poll returns null, and a size() of 1
        // shows the task was held back, not dropped.
        assertNull(queue.poll(10, TimeUnit.MILLISECONDS));
        assertEquals(1, queue.size());

        dependency.setTaskComplete(true);
        // Marking the dependency complete is not enough on its own: the blocked tasks are
        // re-examined with recycleBlockedQueue before the next poll can hand the task out.
        queue.recycleBlockedQueue();
        assertEquals(waiting, queue.poll(0, TimeUnit.MILLISECONDS));
    }
}
