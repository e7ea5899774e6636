package de.cyviria.context.persistence.timeseriesdb;

import de.cyviria.util.collections.iterable.ICloseableIterable;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.time.date.FDate;

/**
 * A table of time series, one per key.
 */
public interface ITimeSeriesDB<K, V> {

    ISerde<V> getValueSerde();

    /**
     * @return the byte size of each value record in a chunk
     */
    int getValueFixedLength();

    /**
     * @return how many values a full chunk holds
     */
    int getBatchFlushInterval();

    TimeSeriesLookupStorageCache<K, V> getLookupTableCache(K key);

    /**
     * @return the published values of the key that lie between from and to, both inclusive, in time order
     */
    ICloseableIterable<V> rangeValues(K key, FDate from, FDate to);

}
