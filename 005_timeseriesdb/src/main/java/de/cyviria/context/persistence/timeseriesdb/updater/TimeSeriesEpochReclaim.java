package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.context.persistence.timeseriesdb.TimeSeriesLookupStorageCache;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFiles;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class TimeSeriesEpochReclaim {

    private TimeSeriesEpochReclaim() {}

    /**
     * Deletes the data files of the attempts that no published chunk references and that started before the stamp
     * of the progress file: a later update has run since, so they are dead. Published and newer attempts stay.
     */
    public static void reclaimObsoleteEpochs(final TimeSeriesLookupStorageCache<?, ?> lookupTable)
            throws IOException {
        final TimeSeriesUpdaterProgress progress = TimeSeriesUpdaterProgress
                .readUpdateProgress(lookupTable.getUpdateProgressFile());
        final File dataFolder = lookupTable.getDirectoryHashKeyVersionMemory().getDirectoryHashKeyVersionDataShared();
        final File[] files = dataFolder.listFiles();
        if (progress == null || files == null) {
            return;
        }
        final Set<String> publishedIds = new HashSet<>();
        for (final MemoryFileSummary summary : lookupTable.getMemoryFileLookupTable().getSummaries()) {
            publishedIds.add(MemoryFiles.getEpochLocalDataId(new File(summary.getMemoryResourceUri()).getName()));
        }
        for (final File file : files) {
            final String id = MemoryFiles.getEpochLocalDataId(file.getName());
            if (id != null && !publishedIds.contains(id)
                    && MemoryFiles.getCreatedMillis(id) < progress.timestamp().millisValue()) {
                file.delete();
            }
        }
    }

}
