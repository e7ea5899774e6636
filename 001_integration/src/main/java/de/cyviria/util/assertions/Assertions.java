/*
 * Extends AssertJ's Assertions so tests reach every AssertJ entry point through one class, and
 * adds an FDate assertion. The check methods take the expected value first and forward to
 * assertThat(actual). Where a message is given, it becomes the assertion's description through
 * as(message).
 */
package de.cyviria.util.assertions;

import de.cyviria.util.time.date.FDate;

import javax.annotation.concurrent.Immutable;

/**
 * AssertJ's assertions plus the short check forms that the tests call; each check fails with an AssertionError.
 */
@Immutable
public class Assertions extends org.assertj.core.api.Assertions {

    protected Assertions() {}

    /**
     * This overload gives an FDate the FDateAssert, whose isAfter compares through compareTo.
     */
    public static FDateAssert assertThat(final FDate actual) {
        return new FDateAssert(actual);
    }

    /**
     * The argument order is expected first, the reverse of assertThat(actual).isEqualTo(expected),
     * so a swap changes only the failure text.
     */
    public static void checkEquals(final Object expected, final Object actual) {
        assertThat(actual).isEqualTo(expected);
    }

    public static void checkEquals(final Object expected, final Object actual, final String message) {
        assertThat(actual).as(message).isEqualTo(expected);
    }

    public static void checkNotEquals(final Object unexpected, final Object actual, final String message) {
        assertThat(actual).as(message).isNotEqualTo(unexpected);
    }

    public static void checkTrue(final boolean condition) {
        assertThat(condition).isTrue();
    }

    public static void checkTrue(final boolean condition, final String message) {
        assertThat(condition).as(message).isTrue();
    }

    public static void checkFalse(final boolean condition) {
        assertThat(condition).isFalse();
    }

    public static void checkFalse(final boolean condition, final String message) {
        assertThat(condition).as(message).isFalse();
    }

    public static void checkNull(final Object actual, final String message) {
        assertThat(actual).as(message).isNull();
    }

    public static void checkNotNull(final Object actual) {
        assertThat(actual).isNotNull();
    }

    public static void checkNotNull(final Object actual, final String message) {
        assertThat(actual).as(message).isNotNull();
    }

}
