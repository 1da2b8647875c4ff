package com.welsavel.sdk.concurrent;

/**
 * An interface to wrap to access the delegate internals used for all other interface calls.
 */
@Deprecated
public interface SdkTaskDelegateWrapper
{
    /**
     * Get the generic delegate for all of the calls required to have Sdk Priority and Dependency support.  Saves this
     * class from having to implement all of these methods.
     */
    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T getSdkTaskDelegate();
}
