package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.util.time.date.FDate;

import java.io.Closeable;

import javax.annotation.concurrent.Immutable;

@Immutable
public class TimeSeriesUpdaterResult implements Closeable {

    private final FDate updatedTo;

    public TimeSeriesUpdaterResult(final FDate updatedTo) {
        this.updatedTo = updatedTo;
    }

    /**
     * @return the end time of the last published value, null when nothing is published
     */
    public FDate getUpdatedTo() {
        return updatedTo;
    }

    @Override
    public void close() {}

}
