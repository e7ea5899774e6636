package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.util.lang.Files;
import de.cyviria.util.time.date.FDate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.concurrent.Immutable;

/**
 * What an update left behind in its progress file or finished marker: when its attempt started, and the count,
 * length and time span of the published values.
 */
@Immutable
public record TimeSeriesUpdaterProgress(FDate timestamp, long valueCount, long memoryLength, FDate firstValueTime,
        FDate lastValueTime) {

    public static void writeUpdateProgress(final File file, final FDate timestamp, final long valueCount,
            final long memoryLength, final FDate firstValueTime, final FDate lastValueTime) throws IOException {
        Files.writeStringToFile(file, String.join(";", String.valueOf(timestamp.millisValue()),
                String.valueOf(valueCount), String.valueOf(memoryLength), millis(firstValueTime),
                millis(lastValueTime)), StandardCharsets.UTF_8);
    }

    /**
     * @return null when the file does not exist
     */
    public static TimeSeriesUpdaterProgress readUpdateProgress(final File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        final String[] fields = Files.readFileToString(file, StandardCharsets.UTF_8).split(";", -1);
        return new TimeSeriesUpdaterProgress(toDate(fields[0]), Long.parseLong(fields[1]), Long.parseLong(fields[2]),
                toDate(fields[3]), toDate(fields[4]));
    }

    private static String millis(final FDate date) {
        return date == null ? "" : String.valueOf(date.millisValue());
    }

    private static FDate toDate(final String millis) {
        return millis.isEmpty() ? null : new FDate(Long.parseLong(millis));
    }

}
