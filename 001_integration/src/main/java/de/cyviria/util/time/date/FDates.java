/*
 * Holds the earliest and latest FDate, built from the smallest and largest long.
 */
package de.cyviria.util.time.date;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class FDates {

    public static final FDate MIN_DATE = new FDate(Long.MIN_VALUE);
    public static final FDate MAX_DATE = new FDate(Long.MAX_VALUE);

    private FDates() {}

}
