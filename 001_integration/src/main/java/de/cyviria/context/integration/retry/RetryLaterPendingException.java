/*
 * A checked exception for pending work whose message gets the same tag prefix, so
 * RetryLaterPendingRuntimeException.isPending recognizes it too.
 */
package de.cyviria.context.integration.retry;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The checked form of {@link RetryLaterPendingRuntimeException}.
 */
@ThreadSafe
public class RetryLaterPendingException extends Exception {

    public RetryLaterPendingException(final String message) {
        super(RetryLaterPendingRuntimeException.TAG + " " + message);
    }

}
