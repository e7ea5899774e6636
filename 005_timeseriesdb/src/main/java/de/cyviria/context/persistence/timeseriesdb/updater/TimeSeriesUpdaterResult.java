package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.util.concurrent.lock.file.HeartbeatFileChannelLock;
import de.cyviria.util.time.date.FDate;

import java.io.Closeable;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Holds the update lock of the pass that made it, if any, so the published state stays as it is until closed.
 */
@ThreadSafe
public class TimeSeriesUpdaterResult implements Closeable {

    private final FDate updatedTo;
    private final HeartbeatFileChannelLock updateLock;

    public TimeSeriesUpdaterResult(final FDate updatedTo, final HeartbeatFileChannelLock updateLock) {
        this.updatedTo = updatedTo;
        this.updateLock = updateLock;
    }

    /**
     * @return the end time of the last published value, null when nothing is published
     */
    public FDate getUpdatedTo() {
        return updatedTo;
    }

    @Override
    public void close() {
        if (updateLock != null) {
            updateLock.close();
        }
    }

}
