/*
 * Holds the state behind the priority-task interfaces: a completion flag, a last error, a list of
 * dependent tasks and a fixed NORMAL priority. Other classes either extend it or use an instance
 * as the delegate their calls are forwarded to, and isProperPriorityTaskDelegate decides whether
 * an object can serve as such a delegate.
 */
package com.welsavel.sdk.concurrent;

import android.support.annotation.NonNull;

import com.welsavel.sdk.WelsavelSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lowest level class to support all that is the Sdk Priority Async.
 */
@Deprecated
public class SdkPriorityTask implements SdkTask, SdkTaskDependent<SdkTask>, SdkTaskPriorityWrapper<SdkTask> {
    private final List<SdkTask> dependents = new ArrayList<>();
    private final AtomicBoolean completed = new AtomicBoolean(false);
    private final AtomicReference<Throwable> error = new AtomicReference<>(null);

    @Override
    public int compareTo(@NonNull SdkTask another) {
        return SdkTaskPriority.comparePriority(this, another);
    }

    @Override
    public void setTaskComplete(boolean isComplete) {
        completed.set(isComplete);
    }

    @Override
    public boolean isTaskComplete() {
        return completed.get();
    }

    @Override
    public void setTaskError(Throwable error) {
        this.error.set(error);
    }

    @Override
    public Throwable getTaskError() {
        return error.get();
    }

    @Override
    public void addTaskDependent(SdkTask taskDependent) {
        dependents.add(taskDependent);
    }

    @Override
    public synchronized Collection<SdkTask> getTaskDependents() {
        // Returns a read-only view backed by the live list, not a copy, so later additions show
        // through it.
        return Collections.unmodifiableCollection(dependents);
    }

    /**
     * An empty list gives true; otherwise the loop stops at the first incomplete dependent, e.g.
     * [done, pending, done] gives false after two checks.
     */
    @Override
    public boolean areDependenciesAddressed() {
        boolean result = true;
        for (SdkTask taskDependent : getTaskDependents()) {
            if (!taskDependent.isTaskComplete()) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public SdkTaskPriority getTaskPriority() {
        return SdkTaskPriority.NORMAL;
    }

    /**
     * A null object passes all three casts but fails the null checks, so it returns false without
     * logging; a non-null object missing any interface logs a warning and returns false.
     */
    public static boolean isProperPriorityTaskDelegate(Object object) {
        try {
            SdkTaskDependent sdkTaskDependent = (SdkTaskDependent) object;
            SdkTask sdkTask = (SdkTask) object;
            SdkTaskPriorityWrapper sdkTaskPriorityWrapper = (SdkTaskPriorityWrapper) object;

            boolean result = sdkTaskDependent != null && sdkTask != null && sdkTaskPriorityWrapper != null;

            return result;
        }
        catch (ClassCastException e) {
            WelsavelSdk.getLogger().w("SdkPriorityTask", "Object " + object + " is not a proper task delegate.");
            return false;
        }
    }
}
