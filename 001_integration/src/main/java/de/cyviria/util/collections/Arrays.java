/*
 * Forwards to java.util.Arrays: asList gives a fixed-size list backed by the array, and equals
 * compares byte arrays element by element.
 */
package de.cyviria.util.collections;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Arrays {

    private Arrays() {}

    @SafeVarargs
    public static <T> List<T> asList(final T... values) {
        return java.util.Arrays.asList(values);
    }

    public static boolean equals(final byte[] a, final byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

}
