package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.context.integration.retry.NonBlockingRetryLaterRuntimeException;
import de.cyviria.context.persistence.timeseriesdb.ITimeSeriesDB;
import de.cyviria.context.persistence.timeseriesdb.IncompleteUpdateRetryableException;
import de.cyviria.context.persistence.timeseriesdb.TimeSeriesLookupStorageCache;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFiles;
import de.cyviria.context.persistence.timeseriesdb.updater.progress.ITimeSeriesUpdateProgress;
import de.cyviria.context.persistence.timeseriesdb.updater.progress.ITimeSeriesUpdaterInternalMethods;
import de.cyviria.context.persistence.timeseriesdb.updater.progress.SequentialChunkedUpdateProgress;
import de.cyviria.util.collections.iterable.ICloseableIterable;
import de.cyviria.util.concurrent.lock.file.HeartbeatFileChannelLock;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.math.decimal.scaled.Percent;
import de.cyviria.util.time.date.FDate;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Brings the time series of one key up to date with its source: a pass writes the source's values after those it
 * keeps, publishes them with its transaction, leaves the progress file and the finished marker behind and then
 * reclaims the data files of dead attempts. A failing pass deletes its own data files and publishes nothing.
 */
@NotThreadSafe
public abstract class ATimeSeriesUpdater<K, V> {

    /**
     * The lock files of the updates that the current thread runs.
     */
    private static final ThreadLocal<Set<File>> RUNNING_UPDATES = ThreadLocal.withInitial(HashSet::new);

    private final K key;
    private final ITimeSeriesDB<K, V> table;
    private String epochId;

    public ATimeSeriesUpdater(final K key, final ITimeSeriesDB<K, V> table) {
        this.key = key;
        this.table = table;
    }

    /**
     * @param updateFrom
     *            the end time of the kept values, null when none are kept; the source may start earlier
     */
    protected abstract ICloseableIterable<? extends V> getSource(FDate updateFrom);

    protected abstract boolean shouldWriteInParallel();

    protected abstract void onUpdateStarted(FDate updateStart);

    protected abstract void onUpdateFinished();

    protected abstract FDate extractStartTime(V element);

    protected abstract FDate extractEndTime(V element);

    protected abstract void onElement(ITimeSeriesUpdateProgress relativeProgress, long relativeCount);

    protected abstract void onFlush(ITimeSeriesUpdateProgress relativeProgress, long flushIndex);

    public abstract Percent getProgress(FDate minTime, FDate maxTime);

    protected boolean shouldRedoLastFile() {
        return true;
    }

    /**
     * @return the id of the last attempt, which names its data files; null before the first one
     */
    public String getEpochId() {
        return epochId;
    }

    public File getUpdateFinishedFile() {
        return table.getLookupTableCache(key).getUpdateFinishedFile();
    }

    /**
     * Runs a pass under the update lock. A demand on a key that an update of this thread is writing, or whose lock
     * another holder has, does not wait: it answers from the published state.
     *
     * @throws NonBlockingRetryLaterRuntimeException
     *             when another holder has the lock and an update finished but nothing is published
     */
    public TimeSeriesUpdaterResult update() throws IncompleteUpdateRetryableException {
        final TimeSeriesLookupStorageCache<K, V> lookupTable = table.getLookupTableCache(key);
        final File lockFile = new File(lookupTable.getUpdateProgressFile().getAbsolutePath() + ".lock");
        final boolean selfServed = RUNNING_UPDATES.get().contains(lockFile);
        final HeartbeatFileChannelLock lock = new HeartbeatFileChannelLock(lockFile);
        if (selfServed || !lock.tryLock()) {
            final FDate updatedTo = getUpdatedTo(lookupTable.getMemoryFileLookupTable().getSummaries());
            if (!selfServed && updatedTo == null && lookupTable.getUpdateFinishedFile().exists()) {
                throw new NonBlockingRetryLaterRuntimeException("Adoption found empty store of " + key
                        + " although an update finished, while another holder has " + lockFile);
            }
            return new TimeSeriesUpdaterResult(updatedTo, null);
        }
        RUNNING_UPDATES.get().add(lockFile);
        TimeSeriesUpdaterResult result = null;
        try {
            result = new TimeSeriesUpdaterResult(doUpdate(lookupTable), lock);
            return result;
        } catch (final IOException | RuntimeException e) {
            throw new IncompleteUpdateRetryableException("update of " + key + " failed: " + e, e);
        } finally {
            RUNNING_UPDATES.get().remove(lockFile);
            if (result == null) {
                lock.close();
            }
        }
    }

    private FDate doUpdate(final TimeSeriesLookupStorageCache<K, V> lookupTable) throws IOException {
        final SequentialChunkedUpdateProgress<K, V> progress;
        final List<MemoryFileSummary> summaries;
        try (TimeSeriesUpdateTransaction<V> transaction = lookupTable.newUpdateTransaction(shouldRedoLastFile())) {
            epochId = transaction.getEpochLocalDataId();
            final FDate updateFrom = transaction.getPrecedingEndTime();
            onUpdateStarted(updateFrom);
            progress = SequentialChunkedUpdateProgress.doUpdate(transaction, new InternalMethods(lookupTable),
                    transaction.getPrecedingMemoryOffset(), transaction.getMemoryOffset(),
                    transaction.getPrecedingValueCount(), getSource(updateFrom), shouldWriteInParallel());
            transaction.commit();
            summaries = transaction.getSummaries();
        }
        final FDate firstValueTime = summaries.isEmpty() ? null : summaries.get(0).firstValueTime();
        final FDate updatedTo = getUpdatedTo(summaries);
        // the progress stamp is the start of this attempt: unpublished attempts started before it are dead
        final FDate stamp = new FDate(MemoryFiles.getCreatedMillis(epochId));
        for (final File file : new File[] { lookupTable.getUpdateProgressFile(), lookupTable.getUpdateFinishedFile() }) {
            // the progress counts what was kept and what the pass wrote, which is all that is published
            TimeSeriesUpdaterProgress.writeUpdateProgress(file, stamp, progress.getValueCount(),
                    progress.getMemoryOffset(), firstValueTime, updatedTo);
        }
        onUpdateFinished();
        TimeSeriesEpochReclaim.reclaimObsoleteEpochs(lookupTable);
        return updatedTo;
    }

    /**
     * @return the end time of the last of the chunks, null when there are none
     */
    static FDate getUpdatedTo(final List<MemoryFileSummary> summaries) {
        return summaries.isEmpty() ? null : summaries.get(summaries.size() - 1).lastValueTime();
    }

    private final class InternalMethods implements ITimeSeriesUpdaterInternalMethods<K, V> {

        private final TimeSeriesLookupStorageCache<K, V> lookupTable;

        private InternalMethods(final TimeSeriesLookupStorageCache<K, V> lookupTable) {
            this.lookupTable = lookupTable;
        }

        @Override
        public ISerde<V> getValueSerde() {
            return table.getValueSerde();
        }

        @Override
        public TimeSeriesLookupStorageCache<K, V> getLookupTable() {
            return lookupTable;
        }

        @Override
        public ITimeSeriesDB<K, V> getTable() {
            return table;
        }

        @Override
        public FDate extractStartTime(final V element) {
            return ATimeSeriesUpdater.this.extractStartTime(element);
        }

        @Override
        public FDate extractEndTime(final V element) {
            return ATimeSeriesUpdater.this.extractEndTime(element);
        }

        @Override
        public void onElement(final ITimeSeriesUpdateProgress updateProgress, final long pendingCount) {
            ATimeSeriesUpdater.this.onElement(updateProgress, pendingCount);
        }

        @Override
        public void onFlush(final ITimeSeriesUpdateProgress updateProgress, final long flushIndex) {
            ATimeSeriesUpdater.this.onFlush(updateProgress, flushIndex);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public boolean shouldRedoLastFile() {
            return ATimeSeriesUpdater.this.shouldRedoLastFile();
        }

        @Override
        public String getEpochLocalDataId() {
            return epochId;
        }

    }

}
