/*
 * An immutable point in time held as epoch milliseconds. Equality, hashing and ordering all go by
 * that count alone, and toString prints the ISO-8601 instant in UTC.
 */
package de.cyviria.util.time.date;

import de.cyviria.util.time.date.millis.FDateMillis;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.Immutable;

/**
 * A point in time as milliseconds since the epoch, in UTC.
 */
@Immutable
public class FDate implements Comparable<FDate> {

    private final long millis;

    public FDate(final long millis) {
        this.millis = millis;
    }

    public static FDate now() {
        return new FDate(FDateMillis.nowMillis());
    }

    public long millisValue() {
        return millis;
    }

    /**
     * A day is fixed at 86,400,000 ms without calendar rules, so addDays(1) on 0 gives 86400000
     * and a negative count moves back.
     */
    public FDate addDays(final int days) {
        return new FDate(millis + TimeUnit.DAYS.toMillis(days));
    }

    public boolean isAfter(final FDate other) {
        return millis > other.millis;
    }

    @Override
    public int compareTo(final FDate other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof FDate && ((FDate) obj).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        // For example, millis 0 prints as 1970-01-01T00:00:00Z.
        return Instant.ofEpochMilli(millis).toString();
    }

}
