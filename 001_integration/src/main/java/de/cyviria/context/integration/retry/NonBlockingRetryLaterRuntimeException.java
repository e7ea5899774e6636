package de.cyviria.context.integration.retry;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Refuses at once, without waiting, what can succeed when it is tried again later.
 */
@ThreadSafe
public class NonBlockingRetryLaterRuntimeException extends RuntimeException {

    public NonBlockingRetryLaterRuntimeException(final String message) {
        super(message);
    }

}
