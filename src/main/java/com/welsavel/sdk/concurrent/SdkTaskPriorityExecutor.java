/*
 * Runs prioritised tasks on a thread pool whose work queue is an SdkTaskDependentPriorityQueue.
 * Tasks go through execute, which wraps any command that is not already a proper priority-task
 * delegate. The newTaskFor overrides make submitted work an SdkPriorityFutureTask. After each run,
 * afterExecute records the outcome on the task and asks the queue to recycle its blocked entries.
 */
package com.welsavel.sdk.concurrent;

import android.support.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Deprecated
public class SdkTaskPriorityExecutor extends ThreadPoolExecutor {


  /**
   * Default sizing: with 4 processors the core pool is 5 threads and the maximum is 9; only the
   * no-argument create uses these.
   */
  private static final int cpuCount = Runtime.getRuntime().availableProcessors();
  private static final int corePoolSize = cpuCount + 1;
  private static final int maxPoolSize = cpuCount * 2 + 1;

  <T extends Runnable & SdkTaskDependent<SdkTask> & SdkTask & SdkTaskPriorityWrapper<SdkTask>> SdkTaskPriorityExecutor(int corePoolSize,
      int maximumPoolSize, long keepAliveTime, TimeUnit unit, SdkTaskDependentPriorityQueue<T> workQueue,
      ThreadFactory threadFactory) {

    // The raw cast lets the typed dependent queue be passed where ThreadPoolExecutor expects a
    // BlockingQueue of Runnable.
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, (BlockingQueue) workQueue, threadFactory);
    // Core threads start at once, so they are already waiting on the queue before the first task
    // arrives.
    this.prestartAllCoreThreads();
  }


  public static <T extends Runnable & SdkTaskDependent<SdkTask> & SdkTask & SdkTaskPriorityWrapper<SdkTask>> SdkTaskPriorityExecutor create(int corePoolSize, int maxPoolSize) {
    return new SdkTaskPriorityExecutor(corePoolSize, maxPoolSize, 1L, TimeUnit.SECONDS, new SdkTaskDependentPriorityQueue<T>(),
        new PriorityThreadFactory(10));
  }

  public static SdkTaskPriorityExecutor create(int poolSize) {
    return create(poolSize, poolSize);
  }

  public static SdkTaskPriorityExecutor create() {
    return create(corePoolSize, maxPoolSize);
  }


  @SuppressWarnings("unchecked")
  @Override
  protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
    return new SdkPriorityFutureTask<>(runnable, value);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
    return new SdkPriorityFutureTask<>(callable);
  }


  @Override
  public void execute(Runnable command) {
    // Commands that are not proper delegates are wrapped with newTaskFor, so a plain Runnable
    // still enters the queue as a priority future task.
    if (SdkPriorityTask.isProperPriorityTaskDelegate(command)) {
      super.execute(command);
    } else {
      super.execute(newTaskFor(command, null));
    }
  }

  @Override
  protected void afterExecute(Runnable r, Throwable t) {
    // The cast assumes every runnable reaching the pool is an SdkTask.
    SdkTask task = (SdkTask) r;
    task.setTaskComplete(true);
    task.setTaskError(t);
    // Completion and error are set before recycling, so the queue sees this task's final state.
    getQueue().recycleBlockedQueue();
    super.afterExecute(r, t);
  }


  @Override
  public SdkTaskDependentPriorityQueue getQueue() {
    return (SdkTaskDependentPriorityQueue) super.getQueue();
  }

  protected static final class PriorityThreadFactory implements ThreadFactory {
    private final int priority;

    public PriorityThreadFactory(int priority) {
      this.priority = priority;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
      Thread result = new Thread(runnable);
      // Priority 10 is Thread.MAX_PRIORITY.
      result.setPriority(priority);
      result.setName("WelsaVel - SdkPriorityQueue");
      return result;
    }
  }
}
