package de.cyviria.context.persistence.timeseriesdb.updater.progress;

import de.cyviria.context.persistence.timeseriesdb.ITimeSeriesDB;
import de.cyviria.context.persistence.timeseriesdb.TimeSeriesLookupStorageCache;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.time.date.FDate;

/**
 * What an update attempt hands to the code that writes its chunks.
 */
public interface ITimeSeriesUpdaterInternalMethods<K, V> {

    ISerde<V> getValueSerde();

    TimeSeriesLookupStorageCache<K, V> getLookupTable();

    ITimeSeriesDB<K, V> getTable();

    FDate extractStartTime(V element);

    FDate extractEndTime(V element);

    void onElement(ITimeSeriesUpdateProgress updateProgress, long pendingCount);

    void onFlush(ITimeSeriesUpdateProgress updateProgress, long flushIndex);

    K getKey();

    /**
     * @return whether the last chunk of a pass goes to a file of its own, which the next attempt writes again
     */
    boolean shouldRedoLastFile();

    /**
     * @return the id that names the data files of the attempt
     */
    String getEpochLocalDataId();

}
