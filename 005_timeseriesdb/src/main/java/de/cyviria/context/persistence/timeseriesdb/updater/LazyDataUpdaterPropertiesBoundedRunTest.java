package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.util.assertions.Assertions;
import de.cyviria.util.time.date.FDate;
import de.cyviria.util.time.date.FDateBuilder;
import de.cyviria.util.time.date.FDates;
import de.cyviria.util.time.range.TimeRange;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

/**
 * Covers the counted bounded-run tracking in {@link LazyDataUpdaterProperties}, specifically the
 * stamp-preservation latch: the {@code recalculationStamp} must NOT be bumped by concurrently-started
 * counting-only ({@link TimeRange#UNLIMITED}) runs; out-of-order closes of out-of-sync sequential runs must
 * still leave the last-active unique bounded window stable; and the pre-epoch call-time default stamp must win
 * once the last run is released.
 */
@NotThreadSafe
public class LazyDataUpdaterPropertiesBoundedRunTest {

    /**
     * The window end lies well after the call-time default, so every stamp check shows which of
     * the two is in force.
     */
    private static final FDate WINDOW_TO = FDateBuilder.newDate(2026, 10, 31);
    private static final FDate UPDATE_LIMIT_TO = FDateBuilder.newDate(2000, 1, 1);

    @Test
    public void testBoundedRunRecalculationStampLatch() {
        // The counter and update limit are static and shared, so the finally block must restore
        // them even when an assertion fails midway.
        try {
            //pre-epoch call-time default (any value distinct from the boundary works here)
            LazyDataUpdaterProperties.setUpdateLimitTo(UPDATE_LIMIT_TO);
            Assertions.assertThat(LazyDataUpdaterProperties.isLastActiveBoundedRun()).isTrue();
            Assertions.assertThat(LazyDataUpdaterProperties.recalculationStamp()).isEqualTo(UPDATE_LIMIT_TO);

            //start one unique bounded run -> stamp bumps to the window end and stays while active
            LazyDataUpdaterProperties.increaseActiveBacktestRunsCount(new TimeRange(FDates.MIN_DATE, WINDOW_TO));
            Assertions.assertThat(LazyDataUpdaterProperties.getActiveBacktestRunsCount()).isEqualTo(1);
            Assertions.assertThat(LazyDataUpdaterProperties.recalculationStamp()).isEqualTo(WINDOW_TO);
            Assertions.assertThat(LazyDataUpdaterProperties.isLastActiveBoundedRun()).isTrue();

            //concurrently counting-only (TimeRange.UNLIMITED) runs start (counter 1 -> 4 now). The stamp must
            //still hold the interval-end of the bounded run.
            LazyDataUpdaterProperties.increaseActiveBacktestRunsCount(3, TimeRange.UNLIMITED);
            Assertions.assertThat(LazyDataUpdaterProperties.getActiveBacktestRunsCount()).isEqualTo(4);
            Assertions.assertThat(LazyDataUpdaterProperties.recalculationStamp()).isEqualTo(WINDOW_TO);
            // With four runs active, the last active run is no longer a unique bounded one, even
            // though the stamp stays latched.
            Assertions.assertThat(LazyDataUpdaterProperties.isLastActiveBoundedRun()).isFalse();

            //out-of-sync sequential runs: three runs close while one run is still open (4 -> 1). The unique
            //bounded latch must become true again.
            LazyDataUpdaterProperties.decreaseActiveBacktestRunsCount(3);
            // This leaves exactly one run open, and the latch reports a unique bounded run again.
            Assertions.assertThat(LazyDataUpdaterProperties.isLastActiveBoundedRun()).isTrue();
            //and when the last run finishes (1 -> 0) the call-time default wins again
            LazyDataUpdaterProperties.decreaseActiveBacktestRunsCount();
            Assertions.assertThat(LazyDataUpdaterProperties.getActiveBacktestRunsCount()).isEqualTo(0);
            // With zero active runs the latch also reports true.
            Assertions.assertThat(LazyDataUpdaterProperties.isLastActiveBoundedRun()).isTrue();
            Assertions.assertThat(LazyDataUpdaterProperties.recalculationStamp()).isEqualTo(UPDATE_LIMIT_TO);

            //a counting-only run does not push the stamp to infinity
            LazyDataUpdaterProperties.increaseActiveBacktestRunsCount(TimeRange.UNLIMITED);
            Assertions.assertThat(LazyDataUpdaterProperties.recalculationStamp()).isEqualTo(UPDATE_LIMIT_TO);
            LazyDataUpdaterProperties.decreaseActiveBacktestRunsCount(); //balanced again

            //a new bound after all runs ended starts a fresh epoch from the new stamp
            LazyDataUpdaterProperties.setUpdateLimitTo(FDates.MAX_DATE);
            // MAX_DATE is after the earlier default, so the stamp can only pass this check if it
            // moved to the new bound.
            Assertions.assertThat(LazyDataUpdaterProperties.recalculationStamp()).isAfter(UPDATE_LIMIT_TO);
        } finally {
            // Drains whatever the test left open, so later tests start from a count of zero.
            while (LazyDataUpdaterProperties.getActiveBacktestRunsCount() > 0) {
                LazyDataUpdaterProperties.decreaseActiveBacktestRunsCount();
            }
            // Leaves the update limit at MAX_DATE for whatever runs next.
            LazyDataUpdaterProperties.setUpdateLimitTo(FDates.MAX_DATE);
        }
    }

}
