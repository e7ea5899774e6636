/*
 * Tests store rules against an inline table whose values are dates. Each date is both its own
 * start and end time, stored in 8-byte records with a flush interval of 3, under a temporary
 * folder that setUp clears. A fresh updater is built around a given source for each pass, and each
 * result is closed to release its update lock.
 */
package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.context.ContextProperties;
import de.cyviria.context.persistence.timeseriesdb.ATimeSeriesDB;
import de.cyviria.context.persistence.timeseriesdb.IncompleteUpdateRetryableException;
import de.cyviria.context.persistence.timeseriesdb.TimeSeriesLookupStorageCache;
import de.cyviria.context.persistence.timeseriesdb.directory.base.ITimeSeriesBaseDirectory;
import de.cyviria.context.persistence.timeseriesdb.directory.base.TimeSeriesBaseDirectory;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.updater.progress.ITimeSeriesUpdateProgress;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;
import de.cyviria.util.collections.iterable.ICloseableIterable;
import de.cyviria.util.collections.iterable.WrapperCloseableIterable;
import de.cyviria.util.lang.Files;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.marshallers.serde.basic.FDateSerde;
import de.cyviria.util.math.decimal.scaled.Percent;
import de.cyviria.util.time.date.FDate;
import de.cyviria.util.time.date.FDateBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

/**
 * Rules of the store that the other tests pass by: reading a span, telling an inconsistent store, and answering a
 * self-served demand where an update finished without publishing.
 */
@NotThreadSafe
public class TimeSeriesUpdaterRulesTest extends ATest {

    private static final String KEY = "rulesKey";
    private final File baseDirectory = new File(ContextProperties.TEMP_DIRECTORY, "TimeSeriesUpdaterRulesTest");
    private final ATimeSeriesDB<String, FDate> table = new ATimeSeriesDB<String, FDate>("rules") {
        @Override
        protected ISerde<FDate> newValueSerde() {
            return FDateSerde.GET;
        }

        @Override
        protected Integer newValueFixedLength() {
            // Records are read back in steps of this length, so it must match the bytes the serde
            // writes per date.
            return 8;
        }

        @Override
        protected int newBatchFlushInterval() {
            // The flush interval splits a source into chunks. The truncation test reads the second
            // summary, so it relies on five values producing at least two chunks.
            return 3;
        }

        @Override
        public ITimeSeriesBaseDirectory getBaseDirectory() {
            return new TimeSeriesBaseDirectory(baseDirectory);
        }

        @Override
        public String innerHashKeyToString(final String key) {
            return key;
        }

        @Override
        public FDate extractStartTime(final FDate value) {
            return value;
        }

        @Override
        public FDate extractEndTime(final FDate value) {
            return value;
        }
    };

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Clearing the folder before each test keeps an earlier run's lookup table, progress file
        // and data files from counting as published state.
        Files.deleteQuietly(baseDirectory);
    }

    @Test
    public void testRangeValuesReadsOnlyTheSpan() throws Exception {
        // Publishes days 1 to 10 and closes the result at once, which releases the lock for the
        // range read.
        newUpdater(WrapperCloseableIterable.maybeWrap(days(1, 10))).update().close();
        final List<FDate> values = new ArrayList<>();
        // Both bounds are inclusive: day 3 through day 6 gives four values.
        table.rangeValues(KEY, day(3), day(6)).forEach(values::add);
        Assertions.assertThat(values).isEqualTo(days(3, 6));
    }

    @Test
    public void testEmptyOrTruncatedStoreIsInconsistent() throws Exception {
        final TimeSeriesLookupStorageCache<String, FDate> lookupTable = table.getLookupTableCache(KEY);
        // Before any update nothing is published, and this counts as empty or inconsistent.
        Assertions.checkTrue(lookupTable.isEmptyOrInconsistent());
        newUpdater(WrapperCloseableIterable.maybeWrap(days(1, 5))).update().close();
        Assertions.checkFalse(lookupTable.isEmptyOrInconsistent());
        // Index 1 is the second chunk. Its bytes end at offset plus length in its data file.
        final MemoryFileSummary last = lookupTable.getMemoryFileLookupTable().getSummaries().get(1);
        try (RandomAccessFile file = new RandomAccessFile(last.getMemoryResourceUri(), "rw")) {
            // Cutting one byte leaves the file one short of where the summary says the chunk ends.
            // With offset o and length n, the file becomes o + n - 1 bytes long, and the store
            // must report that.
            file.setLength(last.memoryOffset() + last.memoryLength() - 1);
        }
        Assertions.checkTrue(lookupTable.isEmptyOrInconsistent());
    }

    @Test
    public void testSelfServedDemandOnFinishedEmptyStoreIsAnswered() throws Exception {
        // An empty source gives a pass that publishes no chunks but still writes the progress file
        // and the finished marker.
        newUpdater(WrapperCloseableIterable.maybeWrap(new ArrayList<FDate>())).update().close();
        final List<TimeSeriesUpdaterResult> demands = new ArrayList<>();
        final List<FDate> source = days(1, 2);
        // This lambda runs when the outer pass asks its source for an iterator, while this thread
        // holds the update lock. The inner update is therefore self-served and does not wait for
        // the lock.
        newUpdater(() -> {
            final ICloseableIterable<FDate> values = WrapperCloseableIterable.maybeWrap(source);
            // A self-served result carries no lock, so keeping it unclosed in the list holds
            // nothing.
            try {
                // a foreign demand here would be refused, as the update finished without publishing
                demands.add(newUpdater(values).update());
            } catch (final IncompleteUpdateRetryableException e) {
                throw new IllegalStateException(e);
            }
            // The inner demand never iterated these values, so the outer pass writes days 1 and 2
            // from them.
            return values.iterator();
        }).update().close();
        // The demand was answered before the outer pass committed, so it reports null and not day
        // 2.
        Assertions.checkNull(demands.get(0).getUpdatedTo(), "the demand sees the published, empty state");
        // With the lock free, this demand runs a full pass and reports day 2, the end time of the
        // last published chunk.
        try (TimeSeriesUpdaterResult result = newUpdater(WrapperCloseableIterable.maybeWrap(source)).update()) {
            Assertions.checkEquals(day(2), result.getUpdatedTo());
        }
    }

    private static FDate day(final int day) {
        // Day n lies n days after a fixed base date, so consecutive days are ordered and one day
        // apart.
        return FDateBuilder.newDate(2020, 1, 1).addDays(day);
    }

    private static List<FDate> days(final int from, final int to) {
        final List<FDate> days = new ArrayList<>();
        // Both bounds are included: days(3, 6) has four dates.
        for (int day = from; day <= to; day++) {
            days.add(day(day));
        }
        return days;
    }

    /**
     * Each call builds a new updater that ignores updateFrom and returns the given source
     * unchanged. It writes sequentially, leaves all hooks empty and reports no progress.
     */
    private ATimeSeriesUpdater<String, FDate> newUpdater(final ICloseableIterable<FDate> source) {
        return new ATimeSeriesUpdater<String, FDate>(KEY, table) {
            @Override
            protected ICloseableIterable<? extends FDate> getSource(final FDate updateFrom) {
                return source;
            }

            @Override
            protected boolean shouldWriteInParallel() {
                return false;
            }

            @Override
            protected void onUpdateStarted(final FDate updateStart) {}

            @Override
            protected void onUpdateFinished() {}

            @Override
            protected FDate extractStartTime(final FDate element) {
                return element;
            }

            @Override
            protected FDate extractEndTime(final FDate element) {
                return element;
            }

            @Override
            protected void onElement(final ITimeSeriesUpdateProgress relativeProgress, final long relativeCount) {}

            @Override
            protected void onFlush(final ITimeSeriesUpdateProgress relativeProgress, final long flushIndex) {}

            @Override
            public Percent getProgress(final FDate minTime, final FDate maxTime) {
                return null;
            }
        };
    }

}
