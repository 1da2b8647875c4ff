/*
 * Wraps a Callable or Runnable in a FutureTask that forwards every task, dependency, priority and
 * comparison call to one delegate chosen at construction. The wrapped work itself becomes the
 * delegate when it implements SdkTask, SdkTaskDependent and SdkTaskPriorityWrapper. Otherwise an
 * explicitly passed delegate is used, and failing that a fresh SdkPriorityTask with NORMAL
 * priority. Completion and error flags live in that delegate and stay separate from FutureTask's
 * own done state, which this class does not tie to them.
 */
package com.welsavel.sdk.concurrent;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Aggregate class for all things Sdk Priority Async.
 */
@Deprecated
public class SdkPriorityFutureTask<V> extends FutureTask<V> implements SdkTask,
                                                                       SdkTaskDelegateWrapper,
                                                                       SdkTaskDependent<SdkTask>,
                                                                       SdkTaskPriorityWrapper<SdkTask> {
    /**
     * Delegate that receives all task, dependency and priority calls made on this class.
     */
    final Object delegate;

    public SdkPriorityFutureTask(Callable<V> callable) {
        super(callable);
        delegate = checkAndInitSdkTaskDelegate(callable);
    }

    public SdkPriorityFutureTask(Runnable runnable, V result) {
        super(runnable, result);
        delegate = checkAndInitSdkTaskDelegate(runnable);
    }

    /**
     * A delegate passed here is used only when the callable is not itself a full delegate, so an
     * SdkPriorityCallable always keeps its own state.
     */
    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> SdkPriorityFutureTask(Callable<V> callable, T delegate) {
        super(callable);
        this.delegate = checkAndInitSdkTaskDelegate(callable, delegate);
    }

    /**
     * Lets a plain Runnable take the priority and dependency state of another object, such as a
     * task handed in by an executor wrapper; a Runnable that is already a full delegate wins over
     * it.
     */
    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> SdkPriorityFutureTask(Runnable runnable, V result, T delegate) {
        super(runnable, result);
        this.delegate = checkAndInitSdkTaskDelegate(runnable, delegate);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(@NonNull SdkTask another) {
        // Ordering comes from the delegate's comparison, so wrappers that share a delegate sort
        // exactly as that delegate would.
        return getSdkTaskDelegate().compareTo(another);
    }

    @Override
    @SuppressWarnings("unchecked")
    public  <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T getSdkTaskDelegate() {
        return (T) delegate;
    }

    protected  <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T checkAndInitSdkTaskDelegate(Object object) {
        if (SdkPriorityTask.isProperPriorityTaskDelegate(object)) {
            return (T) object;
        }
        else {
            return (T) new SdkPriorityTask();
        }
    }

    /**
     * Checks run in this order: wrapped object, then given delegate, then a new SdkPriorityTask; a
     * null delegate fails the check and falls through to the new task.
     */
    protected  <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T checkAndInitSdkTaskDelegate(Object object, T delegate) {
        if (SdkPriorityTask.isProperPriorityTaskDelegate(object)) {
            return (T) object;
        }
        else if (SdkPriorityTask.isProperPriorityTaskDelegate(delegate)) {
            return (T) delegate;
        }
        else {
            return (T) new SdkPriorityTask();
        }
    }

    @Override
    public void setTaskComplete(boolean isComplete) {
        getSdkTaskDelegate().setTaskComplete(isComplete);
    }

    @Override
    public boolean isTaskComplete() {
        return getSdkTaskDelegate().isTaskComplete();
    }

    @Override
    public void setTaskError(Throwable ex) {
        getSdkTaskDelegate().setTaskError(ex);
    }

    @Override
    public Throwable getTaskError() {
        return getSdkTaskDelegate().getTaskError();
    }

    /**
     * Dependents are stored on the delegate, so wrappers sharing one delegate share one dependency
     * list.
     */
    @Override
    public void addTaskDependent(SdkTask taskDependent) {
        getSdkTaskDelegate().addTaskDependent(taskDependent);
    }

    @Override
    public Collection<SdkTask> getTaskDependents() {
        return getSdkTaskDelegate().getTaskDependents();
    }

    @Override
    public boolean areDependenciesAddressed() {
        return getSdkTaskDelegate().areDependenciesAddressed();
    }

    @Override
    public SdkTaskPriority getTaskPriority() {
        return getSdkTaskDelegate().getTaskPriority();
    }
}
