/*
 * Base of a time series table that reads each key's values from published memory-file chunks. The
 * constructor asks the subclass once for the value serde, fixed value length and flush interval
 * and keeps them. Subclasses supply the base directory, how a key becomes a folder name, and how
 * to read each value's start and end time. Each key gets one lookup storage cache, made on first
 * use and kept in a concurrent map; rangeValues reads that cache's chunk summaries and streams
 * only the chunks and values that overlap the range.
 */
package de.cyviria.context.persistence.timeseriesdb;

import de.cyviria.context.persistence.timeseriesdb.directory.base.ITimeSeriesBaseDirectory;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFiles;
import de.cyviria.util.collections.iterable.ICloseableIterable;
import de.cyviria.util.collections.iterable.WrapperCloseableIterable;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.time.date.FDate;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Keeps the files of each key under base directory / table name / {@link #innerHashKeyToString(Object)}.
 */
@ThreadSafe
public abstract class ATimeSeriesDB<K, V> implements ITimeSeriesDB<K, V> {

    private final String name;
    private final ISerde<V> valueSerde;
    private final Integer valueFixedLength;
    private final int batchFlushInterval;
    private final Map<K, TimeSeriesLookupStorageCache<K, V>> lookupTableCaches = new ConcurrentHashMap<>();

    /**
     * The three factory methods run inside this constructor, before a subclass's own fields are
     * set, so they must not depend on them.
     */
    public ATimeSeriesDB(final String name) {
        this.name = name;
        this.valueSerde = newValueSerde();
        // Must not be null, because getValueFixedLength unboxes it to an int.
        this.valueFixedLength = newValueFixedLength();
        this.batchFlushInterval = newBatchFlushInterval();
    }

    protected abstract ISerde<V> newValueSerde();

    protected abstract Integer newValueFixedLength();

    protected abstract int newBatchFlushInterval();

    public abstract ITimeSeriesBaseDirectory getBaseDirectory();

    public abstract String innerHashKeyToString(K key);

    public abstract FDate extractStartTime(V value);

    public abstract FDate extractEndTime(V value);

    @Override
    public ISerde<V> getValueSerde() {
        return valueSerde;
    }

    @Override
    public int getValueFixedLength() {
        return valueFixedLength;
    }

    @Override
    public int getBatchFlushInterval() {
        return batchFlushInterval;
    }

    @Override
    public TimeSeriesLookupStorageCache<K, V> getLookupTableCache(final K key) {
        // computeIfAbsent creates at most one cache per key, even under concurrent calls; for a
        // table named quotes and a key string abc, the folder is base directory / quotes / abc.
        return lookupTableCaches.computeIfAbsent(key, k -> new TimeSeriesLookupStorageCache<>(
                new File(new File(getBaseDirectory().getDirectory(), name), innerHashKeyToString(k))));
    }

    @Override
    public ICloseableIterable<V> rangeValues(final K key, final FDate from, final FDate to) {
        // The summaries are taken once, when this method is called, so chunks published later are
        // not seen by this iterable. A chunk is read when its first value is not after to and its
        // last is not before from; for example, a chunk spanning 10 to 20 is read for from 20 and
        // to 30, because both bounds are inclusive.
        final List<MemoryFileSummary> summaries = getLookupTableCache(key).getMemoryFileLookupTable().getSummaries();
        // each chunk is read when the iteration reaches it
        return WrapperCloseableIterable.<V> maybeWrap(() -> summaries.stream()
                .filter(summary -> !summary.firstValueTime().isAfter(to) && !from.isAfter(summary.lastValueTime()))
                .flatMap(summary -> MemoryFiles.readValues(summary, valueSerde, valueFixedLength).stream())
                .filter(value -> !extractStartTime(value).isAfter(to) && !from.isAfter(extractEndTime(value)))
                .iterator());
    }

}
