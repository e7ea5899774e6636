package de.cyviria.context.integration.retry;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Tells that something is still pending and should be retried later; its message starts with {@link #TAG}.
 */
@ThreadSafe
public class RetryLaterPendingRuntimeException extends RuntimeException {

    public static final String TAG = "[PENDING]";

    public RetryLaterPendingRuntimeException(final String message) {
        super(TAG + " " + message);
    }

    /**
     * @return true when the message of the throwable or of one of its causes starts with the tag, with or without
     *         the space after it
     */
    public static boolean isPending(final Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            final String message = cause.getMessage();
            if (message != null && message.startsWith(TAG)) {
                return true;
            }
        }
        return false;
    }

}
