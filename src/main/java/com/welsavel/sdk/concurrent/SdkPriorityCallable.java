package com.welsavel.sdk.concurrent;

import java.util.concurrent.Callable;

/**
 * Base class for callables that want the priority and dependency features of {@link SdkPriorityTask}.
 */
@Deprecated
public abstract class SdkPriorityCallable<V> extends SdkPriorityTask implements Callable<V>
{
}
