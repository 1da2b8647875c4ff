package com.welsavel.sdk.concurrent;

import java.util.Collection;

/**
 * Standard methods used to implement task dependency.
 */
@Deprecated
public interface SdkTaskDependent<I> {
    /**
     * Despite the name, the tasks added here are the ones this task waits on before it is treated
     * as ready.
     */
    void addTaskDependent(I taskDependent);
    Collection<I> getTaskDependents();
    /**
     * True only when every added task reports itself complete.
     */
    boolean areDependenciesAddressed();
}
