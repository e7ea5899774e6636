package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.context.persistence.timeseriesdb.TimeSeriesLookupStorageCache;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileLookupTable;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFiles;
import de.cyviria.util.time.date.FDate;
import de.cyviria.util.time.date.millis.FDateMillis;

import java.io.Closeable;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * One update attempt of a key: it keeps the published chunks (less an incomplete last one when redoing), collects
 * the chunks it writes and publishes all of them at {@link #commit()}; nothing of it is visible before. Closed
 * without a commit, it deletes its own data files.
 */
@NotThreadSafe
public class TimeSeriesUpdateTransaction<V> implements Closeable {

    private final File dataFolder;
    private final MemoryFileLookupTable memoryFileLookupTable;
    private final String epochLocalDataId;
    private final List<MemoryFileSummary> summaries;
    private final long precedingValueCount;
    private final long precedingMemoryOffset;
    private boolean committed;

    public TimeSeriesUpdateTransaction(final TimeSeriesLookupStorageCache<?, V> lookupTable,
            final boolean redoLastFile) {
        this.dataFolder = lookupTable.getDirectoryHashKeyVersionMemory().getDirectoryHashKeyVersionDataShared();
        this.memoryFileLookupTable = lookupTable.getMemoryFileLookupTable();
        this.epochLocalDataId = FDateMillis.nowMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
        this.summaries = memoryFileLookupTable.getSummaries();
        if (redoLastFile && !summaries.isEmpty() && MemoryFiles
                .isIncompleteMemoryFile(summaries.get(summaries.size() - 1).getMemoryResourceUri())) {
            summaries.remove(summaries.size() - 1);
        }
        long valueCount = 0;
        long memoryOffset = 0;
        for (final MemoryFileSummary summary : summaries) {
            valueCount += summary.valueCount();
            memoryOffset += summary.memoryLength();
        }
        this.precedingValueCount = valueCount;
        this.precedingMemoryOffset = memoryOffset;
    }

    public String getEpochLocalDataId() {
        return epochLocalDataId;
    }

    public long getPrecedingValueCount() {
        return precedingValueCount;
    }

    public long getPrecedingMemoryOffset() {
        return precedingMemoryOffset;
    }

    /**
     * @return where the attempt's own data file continues
     */
    public long getMemoryOffset() {
        return getMemoryFile().length();
    }

    public File getMemoryFile() {
        return MemoryFiles.getMemoryFile(dataFolder, epochLocalDataId);
    }

    /**
     * @return the end time of the last kept value, null when nothing is kept
     */
    public FDate getPrecedingEndTime() {
        return ATimeSeriesUpdater.getUpdatedTo(summaries);
    }

    /**
     * @return the kept chunks and those the attempt added; after the commit, the published ones
     */
    public List<MemoryFileSummary> getSummaries() {
        return summaries;
    }

    public void addSummary(final MemoryFileSummary summary) {
        summaries.add(summary);
    }

    public void commit() {
        memoryFileLookupTable.publish(summaries);
        committed = true;
    }

    @Override
    public void close() {
        if (!committed) {
            MemoryFiles.deleteEpochLocalDataFiles(dataFolder, epochLocalDataId);
        }
    }

}
