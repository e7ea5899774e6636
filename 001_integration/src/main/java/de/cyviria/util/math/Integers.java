/*
 * Forwards to Math.min and returns the smaller of two ints.
 */
package de.cyviria.util.math;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Integers {

    private Integers() {}

    public static int min(final int a, final int b) {
        return Math.min(a, b);
    }

}
