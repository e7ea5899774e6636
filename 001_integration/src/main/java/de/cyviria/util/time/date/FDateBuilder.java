package de.cyviria.util.time.date;

import java.time.LocalDate;
import java.time.ZoneOffset;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class FDateBuilder {

    private FDateBuilder() {}

    /**
     * @return the start of the given day in UTC; the month counts from 1
     */
    public static FDate newDate(final int year, final int month, final int day) {
        return new FDate(LocalDate.of(year, month, day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
    }

}
