/*
 * Pairs two FDate bounds as given, with no check of their order; UNLIMITED leaves both unset, so
 * it spans all of time.
 */
package de.cyviria.util.time.range;

import de.cyviria.util.time.date.FDate;

import javax.annotation.concurrent.Immutable;

/**
 * A span of time; a null bound is open.
 */
@Immutable
public class TimeRange {

    public static final TimeRange UNLIMITED = new TimeRange(null, null);

    private final FDate from;
    private final FDate to;

    public TimeRange(final FDate from, final FDate to) {
        this.from = from;
        this.to = to;
    }

    public FDate getFrom() {
        return from;
    }

    public FDate getTo() {
        return to;
    }

}
