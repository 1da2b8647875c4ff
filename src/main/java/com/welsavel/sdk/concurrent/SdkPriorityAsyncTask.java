package com.welsavel.sdk.concurrent;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * AsyncTask that allows tasks to specify priority and priority will cause the execution order to change, where
 * possible.
 *
 * @param <Params> Type passed in on execute and passed to doInBackground.
 * @param <Progress> Type passed to public methods.
 * @param <Result> Type passed to onPostExecute.  Return type of doInBackground.
 */
@Deprecated
public abstract class SdkPriorityAsyncTask<Params, Progress, Result> extends SdkAsyncTask<Params, Progress, Result> implements
                                                                                                                     SdkTask,
                                                                                                                     SdkTaskDelegateWrapper,
                                                                                                                     SdkTaskDependent<SdkTask>,
                                                                                                                     SdkTaskPriorityWrapper<SdkTask>
{
    /**
     * Every dependency, completion, error and priority call is forwarded to this object; it is
     * created once per task.
     */
    private final SdkPriorityTask delegate = new SdkPriorityTask();

    /**
     * Executes on the given service, wrapping each queued runnable so that it carries this task's priority.
     */
    public final void executeOnExecutor(ExecutorService exec, Params[] params) {
        // The given service is wrapped so that whatever it queues is a SdkPriorityFutureTask,
        // which it can order through compareTo.
        super.executeOnExecutor(new PriorityExecutor(exec, this), params);
    }

    /**
     * Each runnable it is handed is wrapped with the owning task as delegate, so the queued item
     * reports that task's priority and dependents.
     */
    private static class PriorityExecutor<Result> implements Executor {
        private final Executor executor;
        private final SdkPriorityAsyncTask task;

        public PriorityExecutor(Executor executor, SdkPriorityAsyncTask task) {
            this.executor = executor;
            this.task = task;
        }

        @Override
        public void execute(@NonNull Runnable command) {
            // The runnable passed here is not itself a task delegate, so the wrapper falls back to
            // the owning task; the result is always null.
            executor.execute(new SdkPriorityFutureTask<Result>(command, null, task));
        }
    }

    @Override
    public int compareTo(@NonNull SdkTask another) {
        // Ordering is left to SdkTaskPriority.comparePriority so that this task and its wrapped runnables sort
        // the same way.
        return SdkTaskPriority.comparePriority(this, another);
    }

    @Override
    public void addTaskDependent(SdkTask taskDependent) {
        // Dependents may only be added before execution starts; once the task is running or
        // finished this throws.
        if (getStatus() != Status.PENDING) {
            throw new IllegalStateException("Must not add Dependency after task is running");
        }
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
    public void setTaskComplete(boolean complete) {
        getSdkTaskDelegate().setTaskComplete(complete);
    }

    @Override
    public boolean isTaskComplete() {
        return getSdkTaskDelegate().isTaskComplete();
    }

    @Override
    public void setTaskError(Throwable error) {
        getSdkTaskDelegate().setTaskError(error);
    }

    @Override
    public Throwable getTaskError() {
        return getSdkTaskDelegate().getTaskError();
    }

    @Override
    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T getSdkTaskDelegate() {
        // Unchecked cast; the field always holds a SdkPriorityTask, which implements all three
        // bounds.
        return (T) delegate;
    }

    @Override
    public SdkTaskPriority getTaskPriority() {
        return getSdkTaskDelegate().getTaskPriority();
    }
}
