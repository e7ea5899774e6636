/*
 * Exercises the updater's attempt-scoped data-file lifecycle against throwaway tables under the
 * temp directory. Each test builds an anonymous ATimeSeriesDB of FDate values whose start and end
 * time are the value itself, runs anonymous ATimeSeriesUpdater passes over fixed or aborting
 * sources, and then lists the shared data directory for files whose names start with "memory_"
 * plus an attempt id. Planted attempt ids are built from creation millis and a token, so their age
 * relative to now can be chosen. setUp wipes and recreates the base directory before each test and
 * tearDown deletes it again.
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
import de.cyviria.util.collections.Arrays;
import de.cyviria.util.collections.iterable.ICloseableIterable;
import de.cyviria.util.collections.iterable.ICloseableIterator;
import de.cyviria.util.collections.iterable.WrapperCloseableIterable;
import de.cyviria.util.collections.list.Lists;
import de.cyviria.util.concurrent.lock.file.HeartbeatFileChannelLockRegistry;
import de.cyviria.util.lang.Files;
import de.cyviria.util.lang.string.Charsets;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.marshallers.serde.basic.FDateSerde;
import de.cyviria.util.math.decimal.scaled.Percent;
import de.cyviria.util.time.date.FDate;
import de.cyviria.util.time.date.FDateBuilder;
import de.cyviria.util.time.date.FDates;
import de.cyviria.util.time.date.millis.FDateMillis;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

/**
 * Anti-regression tests for the attempt-scoped lifecycle of updater data artifacts: a genuinely aborting
 * attempt reclaims its own data files at abort time, the obsolete-epoch reclaim sweep only drops dead old
 * attempts (published and live attempts always stay), and the piggybacked sweep on the next successful
 * attempt removes crash-loop garbage.
 */
@NotThreadSafe
public class TimeSeriesEpochReclaimTest extends ATest {

    /**
     * Kept small so that a handful of values crosses the flush interval, putting data files on
     * disk before the aborting source fails.
     */
    private static final int BATCH_FLUSH_INTERVAL = 4;
    /**
     * The single hash key used by every table and updater in these tests.
     */
    private static final String KEY = "reclaimKey";

    /**
     * Root for every table's base directory, a per-class folder under
     * ContextProperties.TEMP_DIRECTORY.
     */
    private File baseDirectory;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        baseDirectory = new File(ContextProperties.TEMP_DIRECTORY, TimeSeriesEpochReclaimTest.class.getSimpleName());
        // Deleting before creating clears leftovers from an earlier run, so the file listings
        // below see only files this test created or planted.
        Files.deleteQuietly(baseDirectory);
        Files.forceMkdir(baseDirectory);
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        Files.deleteQuietly(baseDirectory);
    }

    /**
     * A pass that dies mid-pass (after already flushed batches) reclaims its own data files at abort time and
     * publishes nothing.
     */
    @Test
    public void testAbortedAttemptReclaimsOwnArtifacts() throws Exception {
        final ATimeSeriesDB<String, FDate> table = newTable("attemptAbortReclaim");
        final TimeSeriesLookupStorageCache<String, FDate> lookup = table.getLookupTableCache(KEY);
        //8 values with batch interval 4 -> 2 flushed batches, then the source dies mid-pass
        final List<FDate> values = newValues(1, 8);
        // Yields seven of its eight values and throws when the eighth is pulled, so the pass fails
        // while reading rather than ending cleanly.
        final ICloseableIterable<FDate> abortingSource = new ICloseableIterable<FDate>() {
            @Override
            public ICloseableIterator<FDate> iterator() {
                return new ICloseableIterator<FDate>() {
                    private int index = 0;

                    @Override
                    public boolean hasNext() {
                        // Stays true through the eighth pull, so the consumer has no way to stop
                        // early and must call next into the failure.
                        return index < values.size(); //the death surfaces only when pulled for real
                    }

                    @Override
                    public FDate next() {
                        // Any call after the values are exhausted also fails, so repeated pulls
                        // cannot end the pass normally either.
                        if (index >= values.size()) {
                            throw new IllegalStateException("abort mid-pass after two flushed batches");
                        }
                        final FDate value = values.get(index++);
                        // Trace: the eighth call reads values[7], raising index to 8 which equals
                        // the size, so that value is dropped and the exception is thrown instead.
                        if (index == values.size()) {
                            throw new IllegalStateException("abort mid-pass after two flushed batches");
                        }
                        return value;
                    }

                    @Override
                    public void close() {}
                };
            }
        };
        final ATimeSeriesUpdater<String, FDate> updater = newUpdater(table, KEY, abortingSource, false);
        boolean aborted = false;
        // Only IncompleteUpdateRetryableException marks the abort; any other exception, including
        // the raw IllegalStateException, escapes and fails the test.
        try {
            updater.update().close();
        } catch (final IncompleteUpdateRetryableException e) {
            aborted = true;
        }
        Assertions.checkTrue(aborted, "the abort must propagate");
        // The epoch id is read after the failed update and names the attempt's data files; it is
        // checked non-null first because string concatenation would otherwise search for the
        // prefix "memory_null".
        final String attemptId = updater.getEpochId();
        Assertions.checkNotNull(attemptId, "the attempt must have minted its data file id");
        Assertions.checkTrue(findAttemptDataFiles(lookup, attemptId).isEmpty(),
                "the aborted attempt must have reclaimed its data files");
        //nothing was ever published
        Assertions.checkTrue(readPublishedSummaries(lookup).isEmpty(),
                "the aborted attempt must not have published anything");
    }

    /**
     * The obsolete-epoch reclaim sweep, run directly: it removes dead old planted artifacts and keeps the
     * published generations and the planted live attempt.
     */
    @Test
    public void testReclaimSweepKeepsPublishedAndLiveRemovesDeadOld() throws Exception {
        final ATimeSeriesDB<String, FDate> table = newTable("attemptSweep");
        final TimeSeriesLookupStorageCache<String, FDate> lookup = table.getLookupTableCache(KEY);
        //publish two generations
        final ATimeSeriesUpdater<String, FDate> first = newUpdater(table, KEY,
                WrapperCloseableIterable.maybeWrap(newValues(1, 8)), false);
        first.update().close();
        final ATimeSeriesUpdater<String, FDate> second = newUpdater(table, KEY,
                WrapperCloseableIterable.maybeWrap(newValues(1, 12)), false);
        second.update().close();
        //plant a DEAD old attempt stamp with artifacts
        final String deadAttempt = attemptIdOf(FDateMillis.nowMillis() - TimeUnit.HOURS.toMillis(4), "dead0000");
        plantAttemptArtifacts(lookup, deadAttempt);
        //plant a LIVE attempt stamp with artifacts
        final String liveAttempt = attemptIdOf(FDateMillis.nowMillis() - TimeUnit.HOURS.toMillis(2), "live0000");
        plantAttemptArtifacts(lookup, liveAttempt);
        //write an update progress stamp between the dead and the live attempt
        final File progressFile = lookup.getUpdateProgressFile();
        // Writes the progress file with a timestamp three hours in the past; the remaining
        // arguments are zero counts and null values.
        TimeSeriesUpdaterProgress.writeUpdateProgress(progressFile,
                new FDate(FDateMillis.nowMillis() - TimeUnit.HOURS.toMillis(3)), 0, 0, null, null);
        //a fresh lock claim on the progress file without a heartbeat channel
        plantFreshLockClaim(progressFile);

        // Runs the sweep directly on the lookup rather than as part of an updater pass.
        TimeSeriesEpochReclaim.reclaimObsoleteEpochs(lookup);

        Assertions.checkTrue(findAttemptDataFiles(lookup, deadAttempt).isEmpty(),
                "the dead old attempt's data files must be swept");
        // Both published generations' epoch ids must still have files after the sweep.
        for (final String attemptId : Arrays.asList(first.getEpochId(), second.getEpochId())) {
            Assertions.checkTrue(!findAttemptDataFiles(lookup, attemptId).isEmpty(),
                    "the published generation's attempt data files must stay: " + attemptId);
        }
        Assertions.checkTrue(!findAttemptDataFiles(lookup, liveAttempt).isEmpty(),
                "the live attempt's data files must never be swept");
        // Beyond the file checks, the lookup must remain consistent and still serve the second
        // generation's data.
        Assertions.checkFalse(lookup.isEmptyOrInconsistent());
        // newValues(1, 12) is 2 January through 13 January 2020, the values written by the second
        // pass.
        Assertions.assertThat(readValues(table, KEY)).isEqualTo(new ArrayList<>(newValues(1, 12)));
    }

    /**
     * A successful pass piggybacks the obsolete-epoch sweep and removes planted crash-loop garbage out of
     * the same shard.
     */
    @Test
    public void testNextSuccessfulAttemptSweepsPlantedGarbage() throws Exception {
        final ATimeSeriesDB<String, FDate> table = newTable("attemptPiggyback");
        final TimeSeriesLookupStorageCache<String, FDate> lookup = table.getLookupTableCache(KEY);
        // The first pass publishes 8 values; then a 2-hour-old stamp is planted with no progress
        // file or lock claim written by the test.
        newUpdater(table, KEY, WrapperCloseableIterable.maybeWrap(newValues(1, 8)), false).update().close();
        //plant a DEAD old attempt stamp with artifacts (a crash-loop residue)
        final String deadAttempt = attemptIdOf(FDateMillis.nowMillis() - TimeUnit.HOURS.toMillis(2), "crash000");
        plantAttemptArtifacts(lookup, deadAttempt);
        Assertions.checkFalse(findAttemptDataFiles(lookup, deadAttempt).isEmpty(), "planted garbage must exist first");

        //the next successful attempt publishes a new generation and sweeps the dead stamp
        newUpdater(table, KEY, WrapperCloseableIterable.maybeWrap(newValues(1, 12)), false).update().close();

        // Only the second update ran between planting and this check, so any removal here came
        // from that pass.
        Assertions.checkTrue(findAttemptDataFiles(lookup, deadAttempt).isEmpty(),
                "the piggybacked sweep must have removed the planted data files");
        Assertions.assertThat(readValues(table, KEY)).isEqualTo(new ArrayList<>(newValues(1, 12)));
    }

    /**
     * Builds an attempt stamp from creation millis and a token, so tests can plant dead old and live attempt
     * stamps instead of only freshly minted ones.
     */
    private static String attemptIdOf(final long createdMillis, final String token) {
        // For example, createdMillis 1000 and token "dead0000" give "1000-dead0000".
        return createdMillis + "-" + token;
    }

    private static void plantAttemptArtifacts(final TimeSeriesLookupStorageCache<String, FDate> lookup,
            final String attemptId) throws Exception {
        // Same directory that findAttemptDataFiles lists, so planted files are visible to its
        // prefix match.
        final File dataDirectory = lookup.getDirectoryHashKeyVersionMemory().getDirectoryHashKeyVersionDataShared();
        //a finalized data file and a staged incomplete one stamped with the attempt id
        Files.writeStringToFile(new File(dataDirectory, "memory_" + attemptId + ".data"), "planted",
                Charsets.defaultCharset());
        // This name also begins with "memory_" plus the attempt id, so both planted files count as
        // that attempt's data files.
        Files.writeStringToFile(new File(dataDirectory, "memory_" + attemptId + ".data_incomplete_0_planted.data"),
                "planted", Charsets.defaultCharset());
    }

    /** A lock-claim artifact with a fresh mtime AND a readable heartbeat-owner payload (but no channel). */
    private static void plantFreshLockClaim(final File progressFile) throws Exception {
        // The lock-claim path is the progress file's absolute path with ".lock" appended.
        final File lockFile = new File(progressFile.getAbsolutePath() + ".lock");
        Files.writeStringToFile(lockFile, HeartbeatFileChannelLockRegistry.HEARTBEAT_OWNER, Charsets.defaultCharset());
        // setLastModified reports failure by returning false; checking it makes the test fail
        // instead of silently planting a claim with an older mtime.
        Assertions.checkTrue(lockFile.setLastModified(FDateMillis.nowMillis()), "lock claim must be fresh");
    }

    private static List<File> findAttemptDataFiles(final TimeSeriesLookupStorageCache<String, FDate> lookup,
            final String attemptId) {
        final File dataDirectory = lookup.getDirectoryHashKeyVersionMemory().getDirectoryHashKeyVersionDataShared();
        // Matching is by name prefix, so both finalized and staged incomplete files are found, and
        // an id that is a prefix of a longer id would also match the longer one's files.
        final File[] files = dataDirectory.listFiles((dir, name) -> name.startsWith("memory_" + attemptId));
        final List<File> found = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be read; that case yields
        // an empty list, which the tests read as no files.
        if (files != null) {
            for (final File file : files) {
                found.add(file);
            }
        }
        return found;
    }

    private static List<FDate> newValues(final int fromDay, final int toDay) {
        final List<FDate> values = new ArrayList<>();
        for (int day = fromDay; day <= toDay; day++) {
            // Starts from 1 January 2020 plus fromDay days, so newValues(1, 8) gives 2 January
            // through 9 January, one value per day in ascending order.
            values.add(FDateBuilder.newDate(2020, 1, 1).addDays(day));
        }
        return values;
    }

    private static List<MemoryFileSummary> readPublishedSummaries(
            final TimeSeriesLookupStorageCache<String, FDate> lookupTable) {
        final List<MemoryFileSummary> summaries = new ArrayList<>();
        // Ranges over the whole memory file lookup table, so the result holds every published
        // summary; try-with-resources closes the iterator.
        try (ICloseableIterator<MemoryFileSummary> it = lookupTable.getMemoryFileLookupTable().range()) {
            Lists.toListWithoutHasNext(it, summaries);
        }
        return summaries;
    }

    private static List<FDate> readValues(final ATimeSeriesDB<String, FDate> table, final String key) {
        final List<FDate> values = new ArrayList<>();
        // MIN_DATE to MAX_DATE covers every stored value of the key, in the order the table
        // returns them.
        try (ICloseableIterator<FDate> it = table.rangeValues(key, FDates.MIN_DATE, FDates.MAX_DATE).iterator()) {
            Lists.toListWithoutHasNext(it, values);
        }
        return values;
    }

    private ATimeSeriesDB<String, FDate> newTable(final String name) {
        // Anonymous table storing FDate values with FDateSerde; using the value as both start and
        // end time makes each entry cover a single instant.
        return new ATimeSeriesDB<String, FDate>(name) {
            @Override
            protected ISerde<FDate> newValueSerde() {
                return FDateSerde.GET;
            }

            @Override
            protected Integer newValueFixedLength() {
                // Declares a fixed encoded length of 12 for every value.
                return 12;
            }

            @Override
            protected int newBatchFlushInterval() {
                return BATCH_FLUSH_INTERVAL;
            }

            @Override
            public ITimeSeriesBaseDirectory getBaseDirectory() {
                // A new base-directory object on each call, always rooted at this test's
                // baseDirectory.
                return new TimeSeriesBaseDirectory(baseDirectory);
            }

            @Override
            public String innerHashKeyToString(final String hashKey) {
                return hashKey;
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
    }

    private ATimeSeriesUpdater<String, FDate> newUpdater(final ATimeSeriesDB<String, FDate> table, final String key,
            final ICloseableIterable<? extends FDate> source, final boolean parallel) {
        // Anonymous updater whose callbacks do nothing and whose getProgress returns null, so the
        // outcome depends only on the source and the table.
        return new ATimeSeriesUpdater<String, FDate>(key, table) {
            @Override
            protected ICloseableIterable<? extends FDate> getSource(final FDate updateFrom) {
                // The same iterable is returned whatever updateFrom is passed.
                return source;
            }

            @Override
            protected boolean shouldWriteInParallel() {
                // All tests pass false, so every pass here writes sequentially.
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
                return null;
            }
        };
    }

}
