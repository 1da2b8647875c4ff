/*
 * Exposes a task's priority and makes it Comparable for ordering.
 */
package com.welsavel.sdk.concurrent;

@Deprecated
public interface SdkTaskPriorityWrapper<T> extends Comparable<T> {

  SdkTaskPriority getTaskPriority();
}
