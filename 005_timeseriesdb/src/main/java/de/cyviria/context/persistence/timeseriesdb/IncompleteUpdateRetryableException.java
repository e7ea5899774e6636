package de.cyviria.context.persistence.timeseriesdb;

/**
 * An update pass failed and published nothing; it can be run again.
 */
public class IncompleteUpdateRetryableException extends Exception {

    public IncompleteUpdateRetryableException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
