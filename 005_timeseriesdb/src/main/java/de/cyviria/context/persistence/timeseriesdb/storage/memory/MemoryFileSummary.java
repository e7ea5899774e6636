package de.cyviria.context.persistence.timeseriesdb.storage.memory;

import de.cyviria.util.time.date.FDate;

import javax.annotation.concurrent.Immutable;

/**
 * One chunk: the data file that holds it, where it lies there, how many values it has and the times of its first
 * and last value.
 */
@Immutable
public record MemoryFileSummary(String memoryResourceUri, long memoryOffset, long memoryLength, long valueCount,
        FDate firstValueTime, FDate lastValueTime) {

    public String getMemoryResourceUri() {
        return memoryResourceUri;
    }

    String toLine() {
        return String.join("\t", memoryResourceUri, String.valueOf(memoryOffset), String.valueOf(memoryLength),
                String.valueOf(valueCount), String.valueOf(firstValueTime.millisValue()),
                String.valueOf(lastValueTime.millisValue()));
    }

    static MemoryFileSummary fromLine(final String line) {
        final String[] fields = line.split("\t");
        return new MemoryFileSummary(fields[0], Long.parseLong(fields[1]), Long.parseLong(fields[2]),
                Long.parseLong(fields[3]), new FDate(Long.parseLong(fields[4])), new FDate(Long.parseLong(fields[5])));
    }

}
