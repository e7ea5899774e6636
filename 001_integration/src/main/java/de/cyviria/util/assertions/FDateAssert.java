/*
 * An AssertJ assertion for FDate. isAfter calls isGreaterThan, so it fails unless compareTo ranks
 * actual strictly later.
 */
package de.cyviria.util.assertions;

import de.cyviria.util.time.date.FDate;

import org.assertj.core.api.AbstractComparableAssert;

public class FDateAssert extends AbstractComparableAssert<FDateAssert, FDate> {

    public FDateAssert(final FDate actual) {
        super(actual, FDateAssert.class);
    }

    public FDateAssert isAfter(final FDate other) {
        return isGreaterThan(other);
    }

}
