/*
 * Reads the source once, drops every value that does not end after the transaction's preceding end
 * time, and groups the rest into chunks of the table's batch flush interval. Each flush serializes
 * a chunk into fixed-length slots, adds a summary to the transaction, and writes the bytes at the
 * running offset of the transaction's memory file; the final chunk may instead go to a new file at
 * offset zero. Writes run inline or on the common pool, and doUpdate waits for all of them before
 * it returns, so the returned counts and offsets are final.
 */
package de.cyviria.context.persistence.timeseriesdb.updater.progress;

import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFiles;
import de.cyviria.context.persistence.timeseriesdb.updater.TimeSeriesUpdateTransaction;
import de.cyviria.util.collections.iterable.ICloseableIterable;
import de.cyviria.util.collections.iterable.ICloseableIterator;
import de.cyviria.util.time.date.FDate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Reads the source in sequence and writes its values after the end that the transaction keeps, in chunks of
 * the table's batch flush interval; the chunk files may be written in parallel.
 */
@NotThreadSafe
public final class SequentialChunkedUpdateProgress<K, V> implements ITimeSeriesUpdateProgress {

    /**
     * Supplies the preceding end time and the memory file, and receives a summary on every flush.
     */
    private final TimeSeriesUpdateTransaction<V> transaction;
    private final ITimeSeriesUpdaterInternalMethods<K, V> internalMethods;
    private final boolean parallel;
    /**
     * Pending asynchronous writes; filled only when parallel is set, and joined at the end of
     * doUpdate.
     */
    private final List<CompletableFuture<Void>> writes = new ArrayList<>();
    /**
     * Byte total across all files, including what came before the update; grows on every flush.
     */
    private long memoryOffset;
    /**
     * Write position inside the transaction's memory file; a chunk that gets a file of its own
     * leaves it unchanged.
     */
    private long fileOffset;
    /**
     * Counts kept values from the preceding count on, so by the time flush runs it already
     * includes the chunk.
     */
    private long valueCount;
    private long flushIndex;

    /**
     * memoryOffset starts at the preceding byte total and fileOffset at the point where the
     * attempt's file continues; the two can differ.
     */
    private SequentialChunkedUpdateProgress(final TimeSeriesUpdateTransaction<V> transaction,
            final ITimeSeriesUpdaterInternalMethods<K, V> internalMethods, final long precedingMemoryOffset,
            final long memoryOffset, final long precedingValueCount, final boolean parallel) {
        this.transaction = transaction;
        this.internalMethods = internalMethods;
        this.parallel = parallel;
        this.memoryOffset = precedingMemoryOffset;
        this.fileOffset = memoryOffset;
        this.valueCount = precedingValueCount;
    }

    @Override
    public long getValueCount() {
        return valueCount;
    }

    @Override
    public long getMemoryOffset() {
        return memoryOffset;
    }

    public static <K, V> SequentialChunkedUpdateProgress<K, V> doUpdate(
            final TimeSeriesUpdateTransaction<V> transaction,
            final ITimeSeriesUpdaterInternalMethods<K, V> internalMethods, final long precedingMemoryOffset,
            final long memoryOffset, final long precedingValueCount, final ICloseableIterable<? extends V> source) {
        return doUpdate(transaction, internalMethods, precedingMemoryOffset, memoryOffset, precedingValueCount,
                source, false);
    }

    /**
     * @param memoryOffset
     *            where the attempt's own data file continues
     */
    public static <K, V> SequentialChunkedUpdateProgress<K, V> doUpdate(
            final TimeSeriesUpdateTransaction<V> transaction,
            final ITimeSeriesUpdaterInternalMethods<K, V> internalMethods, final long precedingMemoryOffset,
            final long memoryOffset, final long precedingValueCount, final ICloseableIterable<? extends V> source,
            final boolean parallel) {
        final SequentialChunkedUpdateProgress<K, V> progress = new SequentialChunkedUpdateProgress<>(transaction,
                internalMethods, precedingMemoryOffset, memoryOffset, precedingValueCount, parallel);
        final FDate precedingEndTime = transaction.getPrecedingEndTime();
        final int batchFlushInterval = internalMethods.getTable().getBatchFlushInterval();
        List<V> chunk = new ArrayList<>();
        try (ICloseableIterator<? extends V> elements = source.iterator()) {
            while (elements.hasNext()) {
                final V element = elements.next();
                // the source may start over from the beginning; what is kept stays as it is
                if (precedingEndTime != null && !internalMethods.extractEndTime(element).isAfter(precedingEndTime)) {
                    continue;
                }
                // A chunk is flushed only when another kept value arrives, so the last chunk
                // always reaches the flush after the loop, even when it is full. With an interval
                // of 3 and 7 new values, the loop writes two chunks of 3, and the seventh value is
                // written at the end.
                if (chunk.size() == batchFlushInterval) {
                    progress.flush(chunk, false);
                    chunk = new ArrayList<>();
                }
                chunk.add(element);
                progress.valueCount++;
                internalMethods.onElement(progress, chunk.size());
            }
            // If the source is empty, or all its values are skipped, nothing is written and the
            // offsets stay as given.
            if (!chunk.isEmpty()) {
                progress.flush(chunk, internalMethods.shouldRedoLastFile());
            }
        } finally {
            // no write may go on after the attempt ends, as it could recreate a file that an abort deletes
            CompletableFuture.allOf(progress.writes.toArray(new CompletableFuture[0])).join();
        }
        return progress;
    }

    /**
     * @param incomplete
     *            whether the chunk goes to a file of its own instead of the attempt's data file
     */
    private void flush(final List<V> chunk, final boolean incomplete) {
        final int fixedLength = internalMethods.getTable().getValueFixedLength();
        // Each value takes fixedLength bytes at index times fixedLength; with a length of 8, a
        // chunk of 3 values becomes 24 bytes.
        final byte[] bytes = new byte[chunk.size() * fixedLength];
        for (int i = 0; i < chunk.size(); i++) {
            final byte[] value = internalMethods.getValueSerde().toBytes(chunk.get(i));
            System.arraycopy(value, 0, bytes, i * fixedLength, value.length);
        }
        // valueCount minus the chunk size is the count before this chunk. With 105 earlier values
        // and one leftover, that is 106 - 1 = 105.
        final File file = incomplete ? MemoryFiles.newMemoryFile(internalMethods, valueCount - chunk.size())
                : transaction.getMemoryFile();
        final long offset = incomplete ? 0 : fileOffset;
        // The summary is added before the bytes are written, so in parallel mode it can exist
        // while its write is still running.
        transaction.addSummary(new MemoryFileSummary(file.getAbsolutePath(), offset, bytes.length, chunk.size(),
                internalMethods.extractStartTime(chunk.get(0)),
                internalMethods.extractEndTime(chunk.get(chunk.size() - 1))));
        if (parallel) {
            writes.add(CompletableFuture.runAsync(() -> MemoryFiles.write(file, offset, bytes)));
        } else {
            MemoryFiles.write(file, offset, bytes);
        }
        // Only the attempt's own data file grows here, so a separate last file leaves fileOffset
        // alone while memoryOffset still counts its bytes.
        if (!incomplete) {
            fileOffset += bytes.length;
        }
        memoryOffset += bytes.length;
        flushIndex++;
        // flushIndex counts this attempt's flushes starting from one.
        internalMethods.onFlush(this, flushIndex);
    }

}
