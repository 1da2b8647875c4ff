package com.welsavel.sdk.concurrent;

/**
 * Base class for runnables that want the priority and dependency features of {@link SdkPriorityTask}.
 */
@Deprecated
public abstract class SdkPriorityTaskRunnable extends SdkPriorityTask implements Runnable
{

}
