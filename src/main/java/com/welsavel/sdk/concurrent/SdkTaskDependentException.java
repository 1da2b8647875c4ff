package com.welsavel.sdk.concurrent;

/**
 * Exception for tasks that are dependent.
 */
@Deprecated
public class SdkTaskDependentException extends RuntimeException {
    /**
     * Constructs a new {@code RuntimeException} that includes the current stack trace.
     */
    public SdkTaskDependentException() {
    }

    /**
     * Constructs a new {@code RuntimeException} with the current stack trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public SdkTaskDependentException(String detailMessage) {
        // The message is kept as given, null included, and the cause stays null.
        super(detailMessage);
    }

    /**
     * Constructs a new {@code RuntimeException} with the current stack trace, the specified detail message and the
     * specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public SdkTaskDependentException(String detailMessage, Throwable throwable) {
        // Both the message and the cause are stored, so the original failure stays reachable
        // through getCause.
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code RuntimeException} with the current stack trace and the specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public SdkTaskDependentException(Throwable throwable) {
        // With only a cause, RuntimeException derives the message from the cause's toString, or
        // null if the cause is null.
        super(throwable);
    }
}
