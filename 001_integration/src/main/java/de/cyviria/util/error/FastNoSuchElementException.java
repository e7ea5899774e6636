package de.cyviria.util.error;

import java.util.NoSuchElementException;

/**
 * Ends an iteration without the cost of a stack trace.
 */
public final class FastNoSuchElementException extends NoSuchElementException {

    private FastNoSuchElementException(final String message) {
        super(message);
    }

    public static FastNoSuchElementException getInstance(final String message) {
        return new FastNoSuchElementException(message);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

}
