package com.welsavel.sdk.concurrent;

/**
 * Interface for standard task features outside of task priority.
 */
@Deprecated
public interface SdkTask {
    /**
     * Completion is a plain flag; dependents read it through areDependenciesAddressed to decide
     * whether they may run.
     */
    void setTaskComplete(boolean isComplete);
    boolean isTaskComplete();
    /**
     * Passing null clears any recorded error.
     */
    void setTaskError(Throwable ex);
    Throwable getTaskError();
}
