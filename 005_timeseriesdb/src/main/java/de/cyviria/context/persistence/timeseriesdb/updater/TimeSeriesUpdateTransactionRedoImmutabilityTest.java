/*
 * Checks that redoing the last, incomplete memory file of a time series never deletes or rewrites
 * data files that already published summaries point to, and that the redone data lands in new
 * epoch-local data files. Each scenario seeds ten daily values and runs a first update, either
 * through the updater or through a manual transaction. It then snapshots the summaries and the
 * bytes of every referenced file, appends four values, runs a second update and compares. The
 * shared sourceValues list feeds both update runs and also serves as the expected result of the
 * final range read. A last test checks that creating a memory file without an epoch local data id
 * is refused.
 */
package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.context.ContextProperties;
import de.cyviria.context.persistence.timeseriesdb.ATimeSeriesDB;
import de.cyviria.context.persistence.timeseriesdb.ITimeSeriesDB;
import de.cyviria.context.persistence.timeseriesdb.TimeSeriesLookupStorageCache;
import de.cyviria.context.persistence.timeseriesdb.directory.base.ITimeSeriesBaseDirectory;
import de.cyviria.context.persistence.timeseriesdb.directory.base.TimeSeriesBaseDirectory;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFileSummary;
import de.cyviria.context.persistence.timeseriesdb.storage.memory.MemoryFiles;
import de.cyviria.context.persistence.timeseriesdb.updater.progress.ITimeSeriesUpdateProgress;
import de.cyviria.context.persistence.timeseriesdb.updater.progress.ITimeSeriesUpdaterInternalMethods;
import de.cyviria.context.persistence.timeseriesdb.updater.progress.SequentialChunkedUpdateProgress;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;
import de.cyviria.util.collections.Arrays;
import de.cyviria.util.collections.factory.ILockCollectionFactory;
import de.cyviria.util.collections.iterable.ICloseableIterable;
import de.cyviria.util.collections.iterable.ICloseableIterator;
import de.cyviria.util.collections.iterable.WrapperCloseableIterable;
import de.cyviria.util.collections.list.Lists;
import de.cyviria.util.lang.Files;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.marshallers.serde.basic.FDateSerde;
import de.cyviria.util.math.decimal.scaled.Percent;
import de.cyviria.util.time.date.FDate;
import de.cyviria.util.time.date.FDateBuilder;
import de.cyviria.util.time.date.FDates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

@NotThreadSafe
public class TimeSeriesUpdateTransactionRedoImmutabilityTest extends ATest {

    /**
     * Handed to the table as its batch flush interval; kept small so that ten seed values span
     * more than one summary, which every scenario asserts as at least two.
     */
    private static final int BATCH_FLUSH_INTERVAL = 4;
    /**
     * The one key used for the lookup table, both updaters, the attempt contract and the range
     * reads, so all of them address the same series.
     */
    private static final String KEY = "redoKey";

    /**
     * Assigned in setUp; the table's getBaseDirectory reads it on each call, so every table built
     * in a test writes below this directory.
     */
    private File baseDirectory;
    /**
     * Mutable and shared: the updater's source wraps this list, so values appended between two
     * runs are visible to the second run, and the final read is compared against it.
     */
    private final List<FDate> sourceValues = new ArrayList<>();

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // One directory per test class below the temp directory; the empty trailing comment only
        // forces the line break.
        baseDirectory = new File(ContextProperties.TEMP_DIRECTORY,//
                TimeSeriesUpdateTransactionRedoImmutabilityTest.class.getSimpleName());
        // Deletes leftovers of an earlier run before recreating the directory, so summaries from
        // old files cannot leak into the first update.
        Files.deleteQuietly(baseDirectory);
        Files.forceMkdir(baseDirectory);
        // Clearing before seeding makes each test start from exactly ten values, days 1 through 10
        // after the base date.
        sourceValues.clear();
        addValues(1, 10);
    }

    @Override
    public void tearDown() throws Exception {
        // The superclass teardown runs first, then the seed list is emptied and the directory
        // removed; deleteQuietly keeps a cleanup failure from masking the test result.
        super.tearDown();
        sourceValues.clear();
        Files.deleteQuietly(baseDirectory);
    }

    @Test
    public void testRedoLastFileKeepsPublishedDataFilesImmutable() throws Exception {
        // Sequential writing; the parallel variant below runs the identical checks.
        checkRedoKeepsPublishedDataFiles(/* parallel */ false);
    }

    /**
     * Exercises the same scenario with parallel file writing.
     */
    @Test
    public void testRedoLastFileKeepsPublishedDataFilesImmutableInParallel() throws Exception {
        checkRedoKeepsPublishedDataFiles(/* parallel */ true);
    }

    /**
     * A first attempt with an explicit epoch local data id publishes several summaries; a second attempt has to
     * continue that store without touching what was already published.
     */
    @Test
    public void testEpochLocalAttemptContinuesExplicitIdAttemptStore() throws Exception {
        // Drives the first attempt by hand rather than through the updater, so the attempt
        // contract can carry the epoch local data id the transaction itself hands out.
        final ATimeSeriesDB<String, FDate> table = newTable();
        final TimeSeriesLookupStorageCache<String, FDate> lookupTable = table.getLookupTableCache(KEY);
        final FixedEpochLocalDataIdInternalMethods attemptContract;
        try (TimeSeriesUpdateTransaction<FDate> firstTransaction = lookupTable.newUpdateTransaction(true)) {
            // Built inside the try because the id is only available from the open transaction; the
            // contract keeps it for the second half of the test.
            attemptContract = new FixedEpochLocalDataIdInternalMethods(table, lookupTable,
                    firstTransaction.getEpochLocalDataId());
            // The offsets and preceding value count come from the transaction, so doUpdate
            // continues exactly where the store stood when the transaction opened.
            SequentialChunkedUpdateProgress.doUpdate(firstTransaction, attemptContract,
                    firstTransaction.getPrecedingMemoryOffset(), firstTransaction.getMemoryOffset(),
                    firstTransaction.getPrecedingValueCount(), WrapperCloseableIterable.maybeWrap(sourceValues));
            // Committed before the try block closes the transaction, so the summaries read
            // afterwards are the ones this attempt published.
            firstTransaction.commit();
        }
        final List<MemoryFileSummary> firstGeneration = readSummaries(lookupTable);
        Assertions.checkTrue(firstGeneration.size() >= 2,
                "expected several published summaries: " + firstGeneration);
        // Insertion-ordered map from each referenced data file to the bytes it held right after
        // the first attempt.
        final Map<File, byte[]> firstGenerationBytes = ILockCollectionFactory.getInstance(false).newLinkedMap();
        for (final MemoryFileSummary summary : firstGeneration) {
            final File dataFile = new File(summary.getMemoryResourceUri());
            // Every summary of the first attempt must point to an epoch-local data file, otherwise
            // the later immutability check would cover files that are not the attempt's own.
            Assertions.checkTrue(MemoryFiles.isEpochLocalDataFile(dataFile.getName()),
                    "an attempt must have written data files of its own, got: " + dataFile);
            firstGenerationBytes.put(dataFile, readAllBytes(dataFile));
        }
        // The contract's shouldRedoLastFile returns true, so the last published summary is
        // expected to name an incomplete file, the one the second attempt will redo.
        final String firstIncompleteUri = firstGeneration.get(firstGeneration.size() - 1).getMemoryResourceUri();
        Assertions.checkTrue(MemoryFiles.isIncompleteMemoryFile(firstIncompleteUri),
                "an attempt redoes its last file, so that one must be an incomplete file: "
                        + firstGeneration.get(firstGeneration.size() - 1));

        // Appends days 11 through 14, four values that the second attempt must place after the
        // stored ten.
        addValues(11, 14);
        //the second attempt must continue the first one's store instead of rewriting it
        newUpdater(table, /* parallel */ false).update().close();

        //nothing the first attempt published is invalidated
        for (final Map.Entry<File, byte[]> entry : firstGenerationBytes.entrySet()) {
            // Both existence and byte equality are checked, because a redo could break a published
            // file either by deleting it or by rewriting it in place.
            final File dataFile = entry.getKey();
            Assertions.checkTrue(dataFile.exists(),
                    "the second attempt removed a published data file: " + dataFile);
            Assertions.checkTrue(Arrays.equals(entry.getValue(), readAllBytes(dataFile)),
                    "the second attempt mutated the data file of a published attempt: " + dataFile);
        }
        // Summaries are compared index by index, which works because the continued store keeps the
        // first attempt's order.
        final List<MemoryFileSummary> continuedGeneration = readSummaries(lookupTable);
        //every but the (redone) last published summary survived as it was
        for (int i = 0; i < firstGeneration.size() - 1; i++) {
            // The loop stops before the last index, since that summary is the redone incomplete
            // file and is expected to be replaced.
            Assertions.checkEquals(firstGeneration.get(i), continuedGeneration.get(i),
                    i + ": the second attempt must not change an already published summary");
        }
        //and the remaining values ended up in files of the second attempt's own
        for (int i = firstGeneration.size() - 1; i < continuedGeneration.size(); i++) {
            // Starting at the former last index, each summary the second attempt wrote must again
            // name an epoch-local data file.
            final MemoryFileSummary summary = continuedGeneration.get(i);
            Assertions.checkTrue(
                    MemoryFiles.isEpochLocalDataFile(new File(summary.getMemoryResourceUri()).getName()),
                    "the new attempt must write data files of its own: " + summary);
        }
        //and the continued store stays consistent
        Assertions.checkFalse(lookupTable.isEmptyOrInconsistent(),
                "the store reports itself inconsistent after continuing it: " + continuedGeneration);
        // Compares against a copy of all fourteen values, which shows the redo neither lost nor
        // repeated the values of the replaced incomplete file.
        Assertions.assertThat(readValues(table)).isEqualTo(new ArrayList<>(sourceValues));
    }

    /**
     * Creating a memory file for an attempt without an epoch local data id has to fail loudly.
     */
    @Test
    public void testAttemptWithoutEpochLocalDataIdIsRefused() {
        // The table and lookup table are null as well, so the test passes only if newMemoryFile
        // throws IllegalStateException before it uses them; any other exception escapes and fails
        // the test.
        final FixedEpochLocalDataIdInternalMethods withoutId = new FixedEpochLocalDataIdInternalMethods(//
                null, null, null);
        try {
            MemoryFiles.newMemoryFile(withoutId, 0L);
            Assertions.fail("an attempt without an epoch local data id must be refused");
        } catch (final IllegalStateException e) {
            // The message check keeps an unrelated IllegalStateException from passing the test.
            Assertions.checkTrue(e.getMessage().contains("epoch local data id"),
                    "the refusal must name the broken contract: " + e.getMessage());
        }
    }

    /**
     * Shared by the sequential and parallel tests; here both runs go through the updater, so the
     * redo is decided by the updater instead of a hand-built contract.
     */
    private void checkRedoKeepsPublishedDataFiles(final boolean parallel) throws Exception {
        final ATimeSeriesDB<String, FDate> table = newTable();
        final TimeSeriesLookupStorageCache<String, FDate> lookupTable = table.getLookupTableCache(KEY);

        //first update run: publishes several summaries, the last one being an incomplete file
        newUpdater(table, parallel).update().close();

        // Snapshot of the published generation, taken before any new values are added.
        final List<MemoryFileSummary> published = readSummaries(lookupTable);
        Assertions.checkTrue(published.size() >= 2, "expected several published summaries: " + published);
        // The first summary read only from the end of the list is the one the second run is
        // expected to redo.
        final MemoryFileSummary publishedLast = published.get(published.size() - 1);
        Assertions.checkTrue(MemoryFiles.isIncompleteMemoryFile(publishedLast.getMemoryResourceUri()),
                "the last published summary is expected to be an incomplete file: " + publishedLast);
        // Records bytes for every published summary, including the incomplete last one, so none of
        // them may change during the redo.
        final Map<File, byte[]> publishedBytes = ILockCollectionFactory.getInstance(false).newLinkedMap();
        for (final MemoryFileSummary summary : published) {
            final File dataFile = new File(summary.getMemoryResourceUri());
            publishedBytes.put(dataFile, readAllBytes(dataFile));
        }

        //a second update run continues after the incomplete file, which makes the transaction redo the last file
        addValues(11, 14);
        // The source now returns fourteen values; continuing after the incomplete file makes this
        // run redo that file.
        newUpdater(table, parallel).update().close();

        //the redo never invalidates what the first run published
        for (final Map.Entry<File, byte[]> entry : publishedBytes.entrySet()) {
            final File dataFile = entry.getKey();
            Assertions.checkTrue(dataFile.exists(),
                    "the redo removed a data file the published generation references: " + dataFile);
            Assertions.checkTrue(Arrays.equals(entry.getValue(), readAllBytes(dataFile)),
                    "the redo mutated bytes of a data file the published generation references: " + dataFile);
        }

        // Re-read after the second run; its last entry is the summary that replaced the redone
        // file.
        final List<MemoryFileSummary> republished = readSummaries(lookupTable);
        final MemoryFileSummary republishedLast = republished.get(republished.size() - 1);
        //the redone file lives in an epoch-local data file of its own now
        for (final MemoryFileSummary summary : republished) {
            // Covers every republished summary, the untouched ones from the first run included, so
            // no summary may reference a file outside the epoch-local naming.
            final String dataFileName = new File(summary.getMemoryResourceUri()).getName();
            Assertions.checkTrue(MemoryFiles.isEpochLocalDataFile(dataFileName),
                    "the redo must write data files of its own: " + summary);
        }
        // Different URIs prove the redo wrote a fresh file; together with the byte check above,
        // the old incomplete file stays intact for any reader of the first generation.
        Assertions.checkNotEquals(republishedLast.getMemoryResourceUri(), publishedLast.getMemoryResourceUri(),
                "the redo must reference a new data file instead of rewriting the old one");

        //the store stays consistent
        Assertions.checkFalse(lookupTable.isEmptyOrInconsistent(),
                "the store reports itself inconsistent after the redo: " + republished);

        //and it yields exactly what both runs merged
        Assertions.assertThat(readValues(table)).isEqualTo(new ArrayList<>(sourceValues));
    }

    /**
     * Both bounds are inclusive, so addValues(11, 14) adds four days; a fromDay greater than toDay
     * adds nothing.
     */
    private void addValues(final int fromDay, final int toDay) {
        for (int day = fromDay; day <= toDay; day++) {
            sourceValues.add(FDateBuilder.newDate(2020, 1, 1).addDays(day));
        }
    }

    private static byte[] readAllBytes(final File file) throws Exception {
        // Written fully qualified because the imported Files class from the utility library takes
        // the simple name.
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static List<MemoryFileSummary> readSummaries(final TimeSeriesLookupStorageCache<String, FDate> lookupTable) {
        final List<MemoryFileSummary> summaries = new ArrayList<>();
        // range() with no bounds walks the whole memory file lookup table; try-with-resources
        // closes the iterator even when draining fails.
        try (ICloseableIterator<MemoryFileSummary> it = lookupTable.getMemoryFileLookupTable().range()) {
            Lists.toListWithoutHasNext(it, summaries);
        }
        return summaries;
    }

    private static List<FDate> readValues(final ATimeSeriesDB<String, FDate> table) {
        final List<FDate> values = new ArrayList<>();
        // MIN_DATE to MAX_DATE spans every stored value, so the result holds the whole series in
        // stored order.
        try (ICloseableIterator<FDate> it = table.rangeValues(KEY, FDates.MIN_DATE, FDates.MAX_DATE).iterator()) {
            Lists.toListWithoutHasNext(it, values);
        }
        return values;
    }

    private ATimeSeriesDB<String, FDate> newTable() {
        // A minimal table in which each value is its own start and end time, stored with the
        // library's date serde under the per-test base directory.
        return new ATimeSeriesDB<String, FDate>("redoImmutability") {

            @Override
            protected ISerde<FDate> newValueSerde() {
                return FDateSerde.GET;
            }

            @Override
            protected Integer newValueFixedLength() {
                return 12;
            }

            @Override
            protected int newBatchFlushInterval() {
                return BATCH_FLUSH_INTERVAL;
            }

            @Override
            public ITimeSeriesBaseDirectory getBaseDirectory() {
                // A new directory object is built on each call from the current field value, so it
                // follows whatever setUp assigned.
                return new TimeSeriesBaseDirectory(baseDirectory);
            }

            @Override
            public String innerHashKeyToString(final String key) {
                return key;
            }

            @Override
            public FDate extractStartTime(final FDate value) {
                // A value marks a single point in time, so its start and end are the value itself.
                return value;
            }

            @Override
            public FDate extractEndTime(final FDate value) {
                return value;
            }

        };
    }

    private ATimeSeriesUpdater<String, FDate> newUpdater(final ATimeSeriesDB<String, FDate> table,
            final boolean parallel) {
        // Ignores updateFrom and always yields the complete source list, so the second run sees
        // all fourteen values.
        return new ATimeSeriesUpdater<String, FDate>(KEY, table) {

            @Override
            protected ICloseableIterable<? extends FDate> getSource(final FDate updateFrom) {
                return WrapperCloseableIterable.maybeWrap(sourceValues);
            }

            @Override
            protected boolean shouldWriteInParallel() {
                // Chosen by the caller, so one scenario covers both writing modes.
                return parallel;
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
                // No progress is reported; the tests never ask for it.
                return null;
            }

        };
    }

    /**
     * Internal methods of an attempt that hand out a fixed epoch local data id given from outside.
     */
    @NotThreadSafe
    private static final class FixedEpochLocalDataIdInternalMethods
            implements ITimeSeriesUpdaterInternalMethods<String, FDate> {

        /**
         * May be null, as in the refusal test; getValueSerde then has nothing to delegate to.
         */
        private final ITimeSeriesDB<String, FDate> table;
        private final TimeSeriesLookupStorageCache<String, FDate> lookupTable;
        /**
         * Handed out unchanged by getEpochLocalDataId; null models an attempt without an id.
         */
        private final String epochLocalDataId;

        /**
         * Takes its arguments as given without checks, which lets the refusal test build a
         * contract lacking an id.
         */
        private FixedEpochLocalDataIdInternalMethods(final ATimeSeriesDB<String, FDate> table,
                final TimeSeriesLookupStorageCache<String, FDate> lookupTable, final String epochLocalDataId) {
            this.table = table;
            this.lookupTable = lookupTable;
            this.epochLocalDataId = epochLocalDataId;
        }

        @Override
        public ISerde<FDate> getValueSerde() {
            // Delegates to the table, so this call needs a non-null table.
            return table.getValueSerde();
        }

        @Override
        public TimeSeriesLookupStorageCache<String, FDate> getLookupTable() {
            return lookupTable;
        }

        @Override
        public ITimeSeriesDB<String, FDate> getTable() {
            return table;
        }

        @Override
        public FDate extractStartTime(final FDate element) {
            return element;
        }

        @Override
        public FDate extractEndTime(final FDate element) {
            return element;
        }

        @Override
        public void onElement(final ITimeSeriesUpdateProgress updateProgress, final long pendingCount) {}

        @Override
        public void onFlush(final ITimeSeriesUpdateProgress updateProgress, final long flushIndex) {}

        @Override
        public String getKey() {
            return KEY;
        }

        @Override
        public boolean shouldRedoLastFile() {
            // Always true, so any update driven by this contract redoes its last file; the
            // continuation test relies on that for its incomplete-file assertion.
            return true;
        }

        @Override
        public String getEpochLocalDataId() {
            // Returns exactly the id given to the constructor, possibly null, which newMemoryFile
            // must refuse.
            return epochLocalDataId;
        }

    }

}
