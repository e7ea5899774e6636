/*
 * Tests a time series table in which an updater's source, while that updater is still running,
 * starts a second update whose own source in turn demands an update of the first key. Each test
 * builds a fresh table with newTable and creates updaters with newUpdater, passing hand-written
 * iterators as sources. The producer's iterator, once exhausted, calls a helper that runs a
 * consumer update on a second key. On first use, the consumer's iterator runs a demand updater
 * with an empty source on the producer key and records what it sees in a shared DemandObservations
 * holder. Afterwards the test reads stored values through rangeValues and published file summaries
 * through the memory file lookup table, and asserts on them together with the recorded
 * observations.
 */
package de.cyviria.context.persistence.timeseriesdb.updater;

import de.cyviria.context.ContextProperties;
import de.cyviria.context.integration.retry.NonBlockingRetryLaterRuntimeException;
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
import de.cyviria.util.collections.iterable.ICloseableIterator;
import de.cyviria.util.collections.iterable.WrapperCloseableIterable;
import de.cyviria.util.collections.list.Lists;
import de.cyviria.util.concurrent.lock.file.HeartbeatFileChannelLock;
import de.cyviria.util.error.FastNoSuchElementException;
import de.cyviria.util.lang.Files;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.marshallers.serde.basic.FDateSerde;
import de.cyviria.util.math.Integers;
import de.cyviria.util.math.decimal.scaled.Percent;
import de.cyviria.util.time.date.FDate;
import de.cyviria.util.time.date.FDateBuilder;
import de.cyviria.util.time.date.FDates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

/**
 * Covers demands that are issued on a table from within the source of another updater of the same table while that
 * updater is still in flight.
 */
@NotThreadSafe
public class TimeSeriesSelfServedDemandTest extends ATest {

    /**
     * Returned by every table's newBatchFlushInterval; at four it is smaller than the twelve
     * values the producer attempts stream.
     */
    private static final int BATCH_FLUSH_INTERVAL = 4;

    /**
     * Both keys live in the same table: demands always target the producer key, and the nested
     * update that issues them writes to the consumer key.
     */
    private static final String PRODUCER_KEY = "selfServedProducer";
    private static final String CONSUMER_KEY = "selfServedConsumer";

    /**
     * One folder per test class, shared by every table a test creates, because getBaseDirectory
     * wraps this same File each time; it is wiped in setUp and tearDown.
     */
    private File baseDirectory;

    @Override
    public void setUp() throws Exception {
        // The base fixture is prepared first, and only then is the folder rebuilt for this test.
        super.setUp();
        baseDirectory = new File(ContextProperties.TEMP_DIRECTORY, TimeSeriesSelfServedDemandTest.class.getSimpleName());
        // Deleting before creating clears anything a previous run left behind; the empty-store and
        // nothing-published assertions depend on starting from an empty folder.
        Files.deleteQuietly(baseDirectory);
        Files.forceMkdir(baseDirectory);
    }

    @Override
    public void tearDown() throws Exception {
        // The base teardown runs before the folder is deleted.
        super.tearDown();
        Files.deleteQuietly(baseDirectory);
    }

    /**
     * The producer source, once exhausted and before anything was published, runs a consumer update whose source
     * issues a demand on the producer key. That demand proceeds on the empty store with a null updatedTo and only sees
     * the published (empty) state; the producer pass afterwards still completes and publishes.
     */
    @Test
    public void testSelfServedReentrantDemandOnEmptyStoreProceedsAndPassPublishes() throws Exception {
        final ATimeSeriesDB<String, FDate> table = newTable("selfServed");
        final TimeSeriesLookupStorageCache<String, FDate> producerLookup = table.getLookupTableCache(PRODUCER_KEY);
        // newValues counts both ends, so this yields twelve consecutive daily values, one day
        // apart.
        final List<FDate> producerValues = newValues(1, 12);
        final DemandObservations observations = new DemandObservations();

        // The iterator hands out the values in order and calls afterExhausted when the end is
        // reached, both from hasNext returning false and from next past the end. At that point the
        // producer update has consumed every element but has not yet returned, so the nested
        // consumer runs inside the in-flight pass. Each call made at the end runs the nested
        // update again.
        final ICloseableIterable<FDate> producerSource = new ICloseableIterable<FDate>() {
            @Override
            public ICloseableIterator<FDate> iterator() {
                return new ICloseableIterator<FDate>() {
                    private int index = 0;

                    @Override
                    public boolean hasNext() {
                        if (index < producerValues.size()) {
                            return true;
                        }
                        // The hook runs before false is returned, so the producer's update is
                        // still inside its source loop while the nested demand executes.
                        afterExhausted();
                        return false;
                    }

                    @Override
                    public FDate next() {
                        // A caller that skips hasNext and calls next past the end still triggers
                        // the nested update before getting the exception.
                        if (index >= producerValues.size()) {
                            afterExhausted();
                            throw FastNoSuchElementException.getInstance("producer source exhausted");
                        }
                        return producerValues.get(index++);
                    }

                    @Override
                    public void close() {
                        //noop
                    }

                    // Iterator methods cannot throw the checked
                    // IncompleteUpdateRetryableException, so it is rethrown as unchecked; it then
                    // propagates out of the producer's update.
                    private void afterExhausted() {
                        try {
                            runNestedConsumerDemand(table, observations);
                        } catch (final IncompleteUpdateRetryableException e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
            }
        };

        // Sequential writing (parallel false) keeps the nested consumer update on the producer's
        // own thread.
        final ATimeSeriesUpdater<String, FDate> producer = newUpdater(table, PRODUCER_KEY, producerSource, false);
        // the outer attempt must still succeed despite the nested demand
        producer.update().close();

        // the demand on the empty store proceeded: a result with null updatedTo
        final TimeSeriesUpdaterResult demandResult = observations.demandResult.get();
        // The result is only set once the consumer's iterator has actually run its demand, so a
        // null here means the nested path never executed.
        Assertions.checkNotNull(demandResult, "the self-served demand must have produced a result");
        Assertions.checkNull(demandResult.getUpdatedTo(),
                "the self-served demand on an empty store proceeds with a null updatedTo");
        // the values read right after the demand are the published (empty) state
        Assertions.checkNotNull(observations.demandViewValues.get());
        // With nothing published yet, the demand's read over the full date range must return an
        // empty list, even though the producer had already streamed twelve values.
        Assertions.checkTrue(observations.demandViewValues.get().isEmpty(),
                "the self-served demand must see the published state only, got: " + observations.demandViewValues.get());
        // nothing had been published yet when the demand ran
        Assertions.checkTrue(observations.publishedSummariesAtAdoption.get().isEmpty(),
                "a self-served demand must not make the in-flight pass observable: "
                        + observations.publishedSummariesAtAdoption.get());

        // the consumer attempt left its finished marker
        final TimeSeriesUpdaterProgress consumerMarker = TimeSeriesUpdaterProgress
                .readUpdateProgress(observations.consumerUpdater.get().getUpdateFinishedFile());
        // A non-null progress read from the consumer updater's finished file shows that the nested
        // consumer update ran to completion inside the producer pass.
        Assertions.checkNotNull(consumerMarker, "the consumer attempt must have left its finished marker");

        // after the pass completed, the producer's data is visible and published
        Assertions.assertThat(readValues(table, PRODUCER_KEY)).isEqualTo(new ArrayList<>(producerValues));
        Assertions.checkFalse(readPublishedSummaries(producerLookup).isEmpty(),
                "the producer pass must have published its files");
    }

    /**
     * A demand on the producer key that is not self-served, issued while another holder has the update lock and the
     * store is empty, must still refuse loudly ("Adoption found empty store").
     */
    @Test
    public void testForeignEmptyAdoptionRefusalStillFiresUnchanged() throws Exception {
        final ATimeSeriesDB<String, FDate> table = newTable("foreignRefusal");
        final TimeSeriesLookupStorageCache<String, FDate> lookup = table.getLookupTableCache(PRODUCER_KEY);
        // The update lock used by the updater is modelled as the progress file's path with ".lock"
        // appended, so holding it makes the demand see another holder.
        final File progressFile = lookup.getUpdateProgressFile();
        // try-with-resources releases the pin at the end of the block, after the refusal has been
        // checked.
        try (HeartbeatFileChannelLock foreignPin = new HeartbeatFileChannelLock(
                new File(progressFile.getAbsolutePath() + ".lock"))) {
            // If tryLock failed, the demand would not face a foreign holder and the test would not
            // exercise the intended case.
            Assertions.checkTrue(foreignPin.tryLock(), "the foreign pin fixture must acquire the update lock");
            // a finished marker over an empty store without any published files
            TimeSeriesUpdaterProgress.writeUpdateProgress(lookup.getUpdateFinishedFile(), FDate.now(), 0L, 0L, null,
                    null);

            // The empty source means any data the demand could use must come from adoption, not
            // from streaming.
            final ATimeSeriesUpdater<String, FDate> demand = newUpdater(table, PRODUCER_KEY,
                    WrapperCloseableIterable.maybeWrap(new ArrayList<FDate>()), false);
            // The flag stays false if update returns normally or throws any other exception type,
            // which then escapes the test.
            boolean refused = false;
            try {
                demand.update();
            } catch (final NonBlockingRetryLaterRuntimeException e) {
                refused = true;
                Assertions.assertThat(e.getMessage()).contains("Adoption found empty store");
            }
            Assertions.checkTrue(refused,
                    "a non-self-served demand on an empty store must keep the loud empty-adoption refusal");
        }
        // the refused adoption published nothing
        Assertions.checkTrue(readPublishedSummaries(lookup).isEmpty(), "the refusal must not have published anything");
    }

    /**
     * A first pass publishes days 1..4. A second producer attempt streams days 1..12, then runs a consumer update
     * whose source issues a demand on the producer key, and aborts. The demand resolves against the published
     * generation of the first pass, not the in-progress attempt, and the aborted attempt reclaims its own data files
     * without removing any referenced ones.
     */
    @Test
    public void testPublishedGenerationIsPreferredOverInProgressAttempt() throws Exception {
        final ATimeSeriesDB<String, FDate> table = newTable("publishedWins");
        final TimeSeriesLookupStorageCache<String, FDate> producerLookup = table.getLookupTableCache(PRODUCER_KEY);
        // first pass publishes days 1..4
        newUpdater(table, PRODUCER_KEY, WrapperCloseableIterable.maybeWrap(newValues(1, 4)), false).update()
                .close();
        Assertions.assertThat(readValues(table, PRODUCER_KEY)).isEqualTo(newValues(1, 4));

        final DemandObservations observations = new DemandObservations();
        // Unlike the first test, this source always aborts: after the nested demand returns,
        // afterExhausted throws, so the second producer attempt never completes.
        final ICloseableIterable<FDate> producerSource = new ICloseableIterable<FDate>() {
            @Override
            public ICloseableIterator<FDate> iterator() {
                return new ICloseableIterator<FDate>() {
                    // the second attempt streams days 1..12
                    private final List<FDate> values = newValues(1, 12);
                    private int index = 0;

                    @Override
                    public boolean hasNext() {
                        if (index < values.size()) {
                            return true;
                        }
                        afterExhausted();
                        return false;
                    }

                    @Override
                    public FDate next() {
                        if (index >= values.size()) {
                            afterExhausted();
                            throw FastNoSuchElementException.getInstance("source exhausted");
                        }
                        return values.get(index++);
                    }

                    @Override
                    public void close() {
                        //noop
                    }

                    private void afterExhausted() {
                        try {
                            runConsumerPublishedAdoptionDemand(table, observations);
                        } catch (final IncompleteUpdateRetryableException e) {
                            throw new RuntimeException(e);
                        }
                        // abort the producer attempt after the nested demand
                        throw new IllegalStateException("abort producer attempt after nested demand");
                    }
                };
            }
        };

        final ATimeSeriesUpdater<String, FDate> producer = newUpdater(table, PRODUCER_KEY, producerSource, false);
        boolean aborted = false;
        try {
            producer.update().close();
        } catch (final Exception e) {
            // Any exception counts, since the wrapping applied by the updater around the source's
            // IllegalStateException is not asserted.
            aborted = true;
        }
        Assertions.checkTrue(aborted, "the aborted producer attempt must not report success");

        // the demand resolved against the published generation of the first pass ...
        final TimeSeriesUpdaterResult demandResult = observations.demandResult.get();
        Assertions.checkNotNull(demandResult);
        // Index 3 of newValues(1, 4) is its last value (day 4), the end of the first pass; if the
        // in-progress attempt had been adopted, updatedTo would reflect its later days.
        Assertions.checkEquals(newValues(1, 4).get(3), demandResult.getUpdatedTo(),
                "the published store must win over the in-progress attempt");
        // Exactly the four published values are visible; none of the eight extra days streamed by
        // the aborted attempt appear.
        Assertions.assertThat(observations.demandViewValues.get()).isEqualTo(newValues(1, 4));
        // ... the consumer left its finished marker and the producer key still holds the first pass ...
        final TimeSeriesUpdaterProgress consumerMarker = TimeSeriesUpdaterProgress
                .readUpdateProgress(observations.consumerUpdater.get().getUpdateFinishedFile());
        Assertions.checkNotNull(consumerMarker, "the consumer attempt must have left its finished marker");
        // Reading after the abort still gives the first pass, so the aborted attempt replaced
        // nothing.
        Assertions.assertThat(readValues(table, PRODUCER_KEY)).isEqualTo(newValues(1, 4));

        // ... the aborted attempt's own data files were reclaimed while every published file still exists
        final List<MemoryFileSummary> published = readPublishedSummaries(producerLookup);
        Assertions.checkFalse(published.isEmpty());
        // The epoch id names the aborted attempt's data files, which findAttemptDataFiles searches
        // for by prefix.
        final String abortedAttemptId = producer.getEpochId();
        Assertions.checkNotNull(abortedAttemptId, "the attempt must have minted its data file id");
        Assertions.checkTrue(findAttemptDataFiles(producerLookup, abortedAttemptId).isEmpty(),
                "the aborted attempt must have reclaimed its own data files");
        // Every summary points at a data file through its resource URI; each such file must
        // survive the aborted attempt's cleanup.
        for (final MemoryFileSummary summary : published) {
            final File dataFile = new File(summary.getMemoryResourceUri());
            Assertions.checkTrue(dataFile.exists(), "the reclaim must not remove a referenced data file: " + dataFile);
        }
    }

    // ----- helpers -----

    @NotThreadSafe
    private static final class DemandObservations {
        /** Values captured by the nested demand for the later assertions. */
        private final AtomicReference<TimeSeriesUpdaterResult> demandResult = new AtomicReference<>();
        /**
         * Holds the values read on the producer key right after the demand; in the second helper
         * it is the same list the consumer streams.
         */
        private final AtomicReference<List<FDate>> demandViewValues = new AtomicReference<>();
        /**
         * Set only by runNestedConsumerDemand, so it stays null in the published-generation test.
         */
        private final AtomicReference<List<MemoryFileSummary>> publishedSummariesAtAdoption = new AtomicReference<>();
        /**
         * Kept so the test can locate the consumer's finished file after the nested update has
         * returned.
         */
        private final AtomicReference<ATimeSeriesUpdater<String, FDate>> consumerUpdater = new AtomicReference<>();
    }

    /**
     * Runs a consumer update whose source, on first use, issues a demand on the producer key of the same table,
     * records what is visible afterwards and then streams at most the first four of those values.
     */
    private void runNestedConsumerDemand(final ATimeSeriesDB<String, FDate> table,
            final DemandObservations observations) throws IncompleteUpdateRetryableException {
        final ICloseableIterable<FDate> consumerSource = new ICloseableIterable<FDate>() {
            @Override
            public ICloseableIterator<FDate> iterator() {
                return new ICloseableIterator<FDate>() {
                    private List<FDate> adoptedValues;
                    private int index = 0;

                    @Override
                    public boolean hasNext() {
                        ensureDemandRun();
                        // hasNext also triggers the demand, so whichever iterator method the
                        // updater calls first performs it.
                        return index < adoptedValues.size();
                    }

                    @Override
                    public FDate next() {
                        ensureDemandRun();
                        if (index >= adoptedValues.size()) {
                            throw FastNoSuchElementException.getInstance("source exhausted");
                        }
                        return adoptedValues.get(index++);
                    }

                    @Override
                    public void close() {
                        //noop
                    }

                    private void ensureDemandRun() {
                        // adoptedValues stays null until the demand has run, so each iterator
                        // issues exactly one demand however often hasNext or next is called.
                        if (adoptedValues != null) {
                            return;
                        }
                        // demand on the producer key, then capture the visible values and the published summaries
                        final ATimeSeriesUpdater<String, FDate> demand = newUpdater(table, PRODUCER_KEY,
                                WrapperCloseableIterable.maybeWrap(new ArrayList<FDate>()), false);
                        final TimeSeriesUpdaterResult demandResult = demandUpdate(demand);
                        observations.demandResult.set(demandResult);
                        // The reads happen while the demand result is still open, and finally
                        // closes it even if a read throws.
                        try {
                            observations.demandViewValues.set(readValues(table, PRODUCER_KEY));
                            observations.publishedSummariesAtAdoption
                                    .set(readPublishedSummaries(table.getLookupTableCache(PRODUCER_KEY)));
                        } finally {
                            demandResult.close();
                        }
                        // stream at most the first four visible values
                        adoptedValues = new ArrayList<>(observations.demandViewValues.get()
                                .subList(0, Integers.min(4, observations.demandViewValues.get().size())));
                    }
                };
            }
        };
        final ATimeSeriesUpdater<String, FDate> consumer = newUpdater(table, CONSUMER_KEY, consumerSource, false);
        // The updater is recorded before update runs, so the test can reach its finished file even
        // if the update throws.
        observations.consumerUpdater.set(consumer);
        consumer.update().close();
    }

    /**
     * Runs a consumer update whose source, on first use, issues a demand on the producer key of the same table and
     * then streams all values visible afterwards.
     */
    private void runConsumerPublishedAdoptionDemand(final ATimeSeriesDB<String, FDate> table,
            final DemandObservations observations) throws IncompleteUpdateRetryableException {
        final ICloseableIterable<FDate> consumerSource = new ICloseableIterable<FDate>() {
            @Override
            public ICloseableIterator<FDate> iterator() {
                return new ICloseableIterator<FDate>() {
                    private List<FDate> adoptedValues;
                    private int index = 0;

                    @Override
                    public boolean hasNext() {
                        ensureDemandRun();
                        return index < adoptedValues.size();
                    }

                    @Override
                    public FDate next() {
                        ensureDemandRun();
                        if (index >= adoptedValues.size()) {
                            throw FastNoSuchElementException.getInstance("source exhausted");
                        }
                        return adoptedValues.get(index++);
                    }

                    @Override
                    public void close() {
                        //noop
                    }

                    private void ensureDemandRun() {
                        if (adoptedValues != null) {
                            return;
                        }
                        final ATimeSeriesUpdater<String, FDate> demand = newUpdater(table, PRODUCER_KEY,
                                WrapperCloseableIterable.maybeWrap(new ArrayList<FDate>()), false);
                        final TimeSeriesUpdaterResult demandResult = demandUpdate(demand);
                        observations.demandResult.set(demandResult);
                        try {
                            // stream everything that is visible on the producer key after the demand
                            adoptedValues = readValues(table, PRODUCER_KEY);
                            observations.demandViewValues.set(adoptedValues);
                        } finally {
                            demandResult.close();
                        }
                    }
                };
            }
        };
        final ATimeSeriesUpdater<String, FDate> consumer = newUpdater(table, CONSUMER_KEY, consumerSource, false);
        observations.consumerUpdater.set(consumer);
        consumer.update().close();
    }

    /**
     * Wraps the checked exception in an unchecked one, because the demand is issued from iterator
     * methods that cannot declare it.
     */
    private static TimeSeriesUpdaterResult demandUpdate(final ATimeSeriesUpdater<String, FDate> demand) {
        try {
            return demand.update();
        } catch (final IncompleteUpdateRetryableException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<File> findAttemptDataFiles(final TimeSeriesLookupStorageCache<String, FDate> lookup,
            final String attemptId) {
        // Attempt data files live in the key's shared data directory of the memory storage.
        final File dataDirectory = lookup.getDirectoryHashKeyVersionMemory().getDirectoryHashKeyVersionDataShared();
        // File.listFiles returns null when the directory is missing or cannot be read; the null
        // check then yields an empty list, which counts as all files reclaimed.
        final File[] files = dataDirectory.listFiles((dir, name) -> name.startsWith("memory_" + attemptId));
        final List<File> found = new ArrayList<>();
        if (files != null) {
            for (final File file : files) {
                found.add(file);
            }
        }
        return found;
    }

    private static List<FDate> newValues(final int fromDay, final int toDay) {
        final List<FDate> values = new ArrayList<>();
        // Both bounds are inclusive and each day is an offset from the same base date, so (1, 4)
        // gives four ascending values and (1, 12) extends the same sequence.
        for (int day = fromDay; day <= toDay; day++) {
            values.add(FDateBuilder.newDate(2020, 1, 1).addDays(day));
        }
        return values;
    }

    private static List<MemoryFileSummary> readPublishedSummaries(
            final TimeSeriesLookupStorageCache<String, FDate> lookupTable) {
        final List<MemoryFileSummary> summaries = new ArrayList<>();
        // The range over the memory file lookup table lists every published summary;
        // try-with-resources closes the iterator even if copying fails.
        try (ICloseableIterator<MemoryFileSummary> it = lookupTable.getMemoryFileLookupTable().range()) {
            Lists.toListWithoutHasNext(it, summaries);
        }
        return summaries;
    }

    private static List<FDate> readValues(final ATimeSeriesDB<String, FDate> table, final String key) {
        final List<FDate> values = new ArrayList<>();
        // The full range from the minimum to the maximum date returns every stored value of the
        // key, in the order the range iterator yields them.
        try (ICloseableIterator<FDate> it = table.rangeValues(key, FDates.MIN_DATE, FDates.MAX_DATE).iterator()) {
            Lists.toListWithoutHasNext(it, values);
        }
        return values;
    }

    /**
     * Anonymous table with FDate values serialised by FDateSerde. The key string is used unchanged
     * as its hash key text, and each value is its own start and end time.
     */
    private ATimeSeriesDB<String, FDate> newTable(final String name) {
        return new ATimeSeriesDB<String, FDate>(name) {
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
                // A new directory object is built per call, but always over the same per-test
                // folder, so every table of a test shares storage.
                return new TimeSeriesBaseDirectory(baseDirectory);
            }

            @Override
            public String innerHashKeyToString(final String key) {
                return key;
            }

            // Start and end time are the same value, so each element covers a single instant.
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

    /**
     * Anonymous updater whose lifecycle and progress hooks do nothing; its behaviour comes
     * entirely from the given source and the parallel flag.
     */
    private ATimeSeriesUpdater<String, FDate> newUpdater(final ATimeSeriesDB<String, FDate> table, final String key,
            final ICloseableIterable<? extends FDate> source, final boolean parallel) {
        return new ATimeSeriesUpdater<String, FDate>(key, table) {
            @Override
            protected ICloseableIterable<? extends FDate> getSource(final FDate updateFrom) {
                return source;
            }

            @Override
            protected boolean shouldWriteInParallel() {
                return parallel;
            }

            @Override
            protected void onUpdateStarted(final FDate updateStart) {
            }

            @Override
            protected void onUpdateFinished() {
            }

            @Override
            protected FDate extractStartTime(final FDate element) {
                return element;
            }

            @Override
            protected FDate extractEndTime(final FDate element) {
                return element;
            }

            @Override
            protected void onElement(final ITimeSeriesUpdateProgress relativeProgress, final long relativeCount) {
            }

            @Override
            protected void onFlush(final ITimeSeriesUpdateProgress relativeProgress, final long flushIndex) {
            }

            @Override
            public Percent getProgress(final FDate minTime, final FDate maxTime) {
                // No progress is reported; the updater under test does not need it in these
                // scenarios.
                return null;
            }
        };
    }

}
