package de.cyviria.context.persistence.timeseriesdb;

import de.cyviria.context.persistence.timeseriesdb.directory.base.TimeSeriesBaseDirectory;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileLookupTable;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.updater.TimeSeriesUpdateTransaction;

import java.io.File;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The files of one key: its data folder, the update progress and finished markers, and the memory file lookup
 * table that publishes its chunks.
 */
@ThreadSafe
public class TimeSeriesLookupStorageCache<K, V> {

    private final File directory;
    private final MemoryFileLookupTable memoryFileLookupTable;

    public TimeSeriesLookupStorageCache(final File directory) {
        this.directory = directory;
        this.memoryFileLookupTable = new MemoryFileLookupTable(new File(directory, "memoryFileLookupTable"));
    }

    public TimeSeriesBaseDirectory getDirectoryHashKeyVersionMemory() {
        return new TimeSeriesBaseDirectory(directory);
    }

    public File getUpdateProgressFile() {
        return new File(directory, "updateProgress");
    }

    public File getUpdateFinishedFile() {
        return new File(directory, "updateFinished");
    }

    public MemoryFileLookupTable getMemoryFileLookupTable() {
        return memoryFileLookupTable;
    }

    /**
     * @return true when nothing is published, a published chunk lies beyond the end of its file, or the chunks
     *         are not in time order
     */
    public boolean isEmptyOrInconsistent() {
        final List<MemoryFileSummary> summaries = memoryFileLookupTable.getSummaries();
        MemoryFileSummary previous = null;
        for (final MemoryFileSummary summary : summaries) {
            if (new File(summary.getMemoryResourceUri()).length() < summary.memoryOffset() + summary.memoryLength()
                    || previous != null && !summary.firstValueTime().isAfter(previous.lastValueTime())) {
                return true;
            }
            previous = summary;
        }
        return summaries.isEmpty();
    }

    /**
     * @param redoLastFile
     *            whether an incomplete last chunk is left out, so the update writes its values again
     */
    public TimeSeriesUpdateTransaction<V> newUpdateTransaction(final boolean redoLastFile) {
        return new TimeSeriesUpdateTransaction<>(this, redoLastFile);
    }

}
