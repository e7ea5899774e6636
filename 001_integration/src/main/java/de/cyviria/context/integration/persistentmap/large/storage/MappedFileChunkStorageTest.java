/*
 * Writes the same five byte arrays into each of the three chunk storages and reopens them without
 * clearing. It checks that every summary still reads back its value and that a new chunk can be
 * added and read. Then it reopens them read-only and expects a put to throw. Each storage has its
 * own subfolder below one test folder in the cache directory.
 */
package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.context.ContextProperties;
import de.cyviria.context.integration.persistentmap.large.summary.ChunkSummary;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;
import de.cyviria.util.marshallers.serde.basic.ByteSerde;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

/**
 * The short automated form of {@link SegmentedMappedFileChunkStorageTest}: 10 MiB values cross the 16 MiB segment
 * boundary.
 */
@NotThreadSafe
public class MappedFileChunkStorageTest extends ATest {

    /**
     * With 16 MiB segments, the segment storage keeps the 1 byte, the first 10 MiB and the empty
     * chunk in file 0. It moves the second 10 MiB to file 1, since 1 + 20 MiB passes the limit.
     * The large segmented storage writes that chunk from 10 MiB + 1 to 20 MiB + 1, across the
     * first boundary.
     */
    private static final int[] LENGTHS = { 1, 10 << 20, 0, 10 << 20, 300 };

    @Test
    public void testStoragesGiveBackEveryChunk() {
        final File directory = new File(ContextProperties.getCacheDirectory(), "MappedFileChunkStorageTest");
        final List<List<ChunkSummary>> summaries = new ArrayList<>();
        // Starting empty deletes only each storage's own subfolder, so leftovers of an earlier run
        // cannot shift the offsets.
        final List<IChunkStorage<byte[]>> storages = newStorages(directory, false, true);
        for (final IChunkStorage<byte[]> storage : storages) {
            final List<ChunkSummary> storageSummaries = new ArrayList<>();
            for (final int length : LENGTHS) {
                storageSummaries.add(storage.put(newValue(length)));
            }
            summaries.add(storageSummaries);
        }
        // a reopened storage reads the chunks written before and writes after them
        final List<IChunkStorage<byte[]>> reopened = newStorages(directory, false, false);
        for (int s = 0; s < reopened.size(); s++) {
            // The reopened large segmented storage starts at the segment file count times the
            // segment length, so these 5 bytes open a new segment.
            final ChunkSummary appended = reopened.get(s).put(newValue(5));
            Assertions.assertThat(reopened.get(s).get(appended)).isEqualTo(newValue(5));
            for (int i = 0; i < LENGTHS.length; i++) {
                final ChunkSummary summary = summaries.get(s).get(i);
                // ByteSerde adds no header, so the stored length equals the array length,
                // including 0.
                Assertions.assertThat(summary.getMemoryLength()).isEqualTo(LENGTHS[i]);
                Assertions.assertThat(reopened.get(s).get(summary)).isEqualTo(newValue(LENGTHS[i]));
            }
        }
        // a read-only storage reads but does not write
        for (final IChunkStorage<byte[]> readOnly : newStorages(directory, true, false)) {
            // Read-only storages open and map their files read-only, so a write throws; the test
            // only asks that something is thrown.
            Assertions.assertThatThrownBy(() -> readOnly.put(newValue(1))).isNotNull();
        }
    }

    private static List<IChunkStorage<byte[]>> newStorages(final File directory, final boolean readOnly,
            final boolean startEmpty) {
        return List.of(
                new ListMappedFileChunkStorage<>(new File(directory, "list"), ByteSerde.GET, readOnly, startEmpty),
                new SegmentedMappedFileChunkStorage<>(new File(directory, "segment"), ByteSerde.GET, readOnly,
                        startEmpty),
                new LargeSegmentedMappedFileChunkStorage<>(new File(directory, "largesegment"), ByteSerde.GET,
                        readOnly, startEmpty));
    }

    /**
     * The same length always yields the same content, so a value written earlier is checked
     * against a fresh copy.
     */
    private static byte[] newValue(final int length) {
        final byte[] value = new byte[length];
        for (int i = 0; i < length; i++) {
            // 251 is prime, so the pattern shifts against every power of two and a wrong offset shows up
            value[i] = (byte) (i % 251 + length);
        }
        return value;
    }

}
