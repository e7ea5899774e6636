package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.context.integration.persistentmap.large.summary.ChunkSummary;
import de.cyviria.util.marshallers.serde.ISerde;

import java.io.File;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Places each chunk whole into a segment file of {@link #SEGMENT_LENGTH} bytes; a chunk that does not fit into the
 * rest of the current segment starts the next one.
 */
@NotThreadSafe
public class SegmentedMappedFileChunkStorage<V> extends AMappedFileChunkStorage<V> {

    private final ISerde<V> serde;
    private int segmentIndex;
    private long segmentPosition;

    public SegmentedMappedFileChunkStorage(final File directory, final ISerde<V> serde, final boolean readOnly,
            final boolean startEmpty) {
        super(directory, readOnly, startEmpty);
        this.serde = serde;
        this.segmentIndex = countFiles();
    }

    @Override
    public ChunkSummary put(final V value) {
        final byte[] bytes = serde.toBytes(value);
        if (segmentPosition > 0 && segmentPosition + bytes.length > SEGMENT_LENGTH) {
            segmentIndex++;
            segmentPosition = 0;
        }
        final File segment = newFile(segmentIndex);
        map(segment, segmentPosition, bytes.length).put(bytes);
        final ChunkSummary summary = new ChunkSummary(segment.getAbsolutePath(), segmentPosition, bytes.length);
        segmentPosition += bytes.length;
        return summary;
    }

    @Override
    public V get(final ChunkSummary summary) {
        final byte[] bytes = new byte[(int) summary.memoryLength()];
        map(new File(summary.memoryResourceUri()), summary.memoryOffset(), bytes.length).get(bytes);
        return serde.fromBytes(bytes);
    }

}
