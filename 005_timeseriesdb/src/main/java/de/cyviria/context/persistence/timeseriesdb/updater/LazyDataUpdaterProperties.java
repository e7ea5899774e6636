package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.util.time.date.FDate;
import de.cyviria.util.time.date.FDates;
import de.cyviria.util.time.range.TimeRange;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Counts the active backtest runs and decides up to when lazy data is recalculated: up to the end of the last
 * bounded run started while runs are active, else up to the call-time update limit.
 */
@ThreadSafe
public final class LazyDataUpdaterProperties {

    @GuardedBy("LazyDataUpdaterProperties.class")
    private static int activeBacktestRunsCount;
    @GuardedBy("LazyDataUpdaterProperties.class")
    private static FDate updateLimitTo = FDates.MAX_DATE;
    /**
     * The end of the last bounded run started; runs over {@link TimeRange#UNLIMITED} only count and leave it.
     */
    @GuardedBy("LazyDataUpdaterProperties.class")
    private static FDate boundedRunTo;

    private LazyDataUpdaterProperties() {}

    public static synchronized void setUpdateLimitTo(final FDate updateLimitTo) {
        LazyDataUpdaterProperties.updateLimitTo = updateLimitTo;
    }

    public static void increaseActiveBacktestRunsCount(final TimeRange range) {
        increaseActiveBacktestRunsCount(1, range);
    }

    public static synchronized void increaseActiveBacktestRunsCount(final int count, final TimeRange range) {
        activeBacktestRunsCount += count;
        if (range.getTo() != null) {
            boundedRunTo = range.getTo();
        }
    }

    public static void decreaseActiveBacktestRunsCount() {
        decreaseActiveBacktestRunsCount(1);
    }

    public static synchronized void decreaseActiveBacktestRunsCount(final int count) {
        activeBacktestRunsCount -= count;
        if (activeBacktestRunsCount <= 0) {
            boundedRunTo = null;
        }
    }

    public static synchronized int getActiveBacktestRunsCount() {
        return activeBacktestRunsCount;
    }

    public static synchronized FDate recalculationStamp() {
        if (activeBacktestRunsCount > 0 && boundedRunTo != null) {
            return boundedRunTo;
        }
        return updateLimitTo;
    }

    /**
     * @return true while at most one run is active
     */
    public static synchronized boolean isLastActiveBoundedRun() {
        return activeBacktestRunsCount <= 1;
    }

}
