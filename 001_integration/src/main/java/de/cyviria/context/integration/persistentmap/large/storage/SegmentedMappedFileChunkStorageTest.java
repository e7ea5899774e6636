/*
 * Writes byte arrays of growing length into three chunk storages that share one value serde, and
 * checks that each reports the same memory length and returns the written bytes on read-back. Each
 * iteration builds one value, puts it into all three storages, adds the returned summaries to
 * running size totals, then reads each value back through the summary from the storage that wrote
 * it. The three storages live in separate subdirectories of the cache directory, so their files do
 * not collide.
 */
package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.context.ContextProperties;
import de.cyviria.context.integration.persistentmap.large.summary.ChunkSummary;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;
import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.marshallers.serde.basic.ByteSerde;
import de.cyviria.util.marshallers.serde.large.ILargeSerde;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/**
 * Skipped in normal JUnit runs; the loop writes values of length 1 to 999,999, so each storage
 * receives 999,999 × 1,000,000 / 2 ≈ 5 × 10^11 payload bytes.
 */
@Disabled("manual test")
@NotThreadSafe
public class SegmentedMappedFileChunkStorageTest extends ATest {

    @Test
    public void test() {
        final File memoryDirectory = ContextProperties.getCacheDirectory();
        final ISerde<byte[]> valueSerde = ByteSerde.GET;
        // All three storages get identical flag arguments, so only the storage class differs
        // between them.
        final IChunkStorage<byte[]> storage = new ListMappedFileChunkStorage(
                new File(memoryDirectory, "list"),
                valueSerde,
                false,
                true);
        final IChunkStorage<byte[]> segmentStorage = new SegmentedMappedFileChunkStorage(
                new File(memoryDirectory, "segment"),
                valueSerde,
                false,
                true);
        final IChunkStorage<byte[]> largeSegmentStorage = new LargeSegmentedMappedFileChunkStorage(
                new File(memoryDirectory, "largesegment"),
                (ILargeSerde) valueSerde,
                false,
                true);
        final List<ChunkSummary> listSummaries = new ArrayList<>();
        final List<ChunkSummary> segmentSummaries = new ArrayList<>();
        final List<ChunkSummary> largeSegmentSummaries = new ArrayList<>();
        // Running totals of reported memory length, logged at the start of each iteration together
        // with the index.
        long listSize = 0L;
        long segmentSize = 0L;
        long largeSegmentSize = 0L;
        // Starting at 1 makes the value length equal to i, so the first value holds a single byte.
        for (int i = 1; i < 1_000_000; i++) {
            log.info("%s: %s - %s - %s", i, listSize, segmentSize, largeSegmentSize);
            final byte[] value = new byte[i];
            for (int v = 0; v < value.length; v++) {
                // The cast wraps every 256 positions, for example index 200 stores -56, so the
                // content checks catch misplaced offsets.
                value[v] = (byte) v;
            }
            final ChunkSummary listSummary = storage.put(value);
            final ChunkSummary segmentSummary = segmentStorage.put(value);
            final ChunkSummary largeSegmentSummary = largeSegmentStorage.put(value);

            listSummaries.add(listSummary);
            segmentSummaries.add(segmentSummary);
            largeSegmentSummaries.add(largeSegmentSummary);

            listSize += listSummary.getMemoryLength();
            segmentSize += segmentSummary.getMemoryLength();
            largeSegmentSize += largeSegmentSummary.getMemoryLength();

            // The layouts must agree on the memory length of the same value, so the running totals
            // stay equal.
            Assertions.assertThat(listSummary.getMemoryLength()).isEqualTo(segmentSummary.getMemoryLength());
            Assertions.assertThat(listSummary.getMemoryLength()).isEqualTo(largeSegmentSummary.getMemoryLength());

            // Each read uses the summary returned by that storage's own put.
            final byte[] listValue = storage.get(listSummary);
            final byte[] segmentValue = segmentStorage.get(segmentSummary);
            final byte[] largeSegmentValue = largeSegmentStorage.get(largeSegmentSummary);

            Assertions.assertThat(listValue).isEqualTo(value);
            Assertions.assertThat(segmentValue).isEqualTo(value);
            Assertions.assertThat(largeSegmentValue).isEqualTo(value);
        }
    }

}
