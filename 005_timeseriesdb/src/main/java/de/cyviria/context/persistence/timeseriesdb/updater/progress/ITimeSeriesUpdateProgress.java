package de.cyviria.context.persistence.timeseriesdb.updater.progress;

/**
 * How far an update has come, counting what the store held before it.
 */
public interface ITimeSeriesUpdateProgress {

    long getValueCount();

    long getMemoryOffset();

}
