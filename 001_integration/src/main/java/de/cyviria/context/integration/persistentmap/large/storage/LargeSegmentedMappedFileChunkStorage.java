package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.context.integration.persistentmap.large.summary.ChunkSummary;
import de.cyviria.util.marshallers.serde.large.ILargeSerde;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Writes the chunks one after the other over a row of segment files of {@link #SEGMENT_LENGTH} bytes, so a chunk
 * may span segments; its offset counts from the start of the first segment.
 */
@NotThreadSafe
public class LargeSegmentedMappedFileChunkStorage<V> extends AMappedFileChunkStorage<V> {

    private final ILargeSerde<V> serde;
    private long position;

    public LargeSegmentedMappedFileChunkStorage(final File directory, final ILargeSerde<V> serde,
            final boolean readOnly, final boolean startEmpty) {
        super(directory, readOnly, startEmpty);
        this.serde = serde;
        this.position = countFiles() * SEGMENT_LENGTH;
    }

    @Override
    public ChunkSummary put(final V value) {
        final long start = position;
        for (final ByteBuffer buffer : serde.toBuffers(value)) {
            while (buffer.hasRemaining()) {
                final ByteBuffer piece = map(position, buffer.remaining());
                final int length = piece.remaining();
                piece.put(buffer.slice().limit(length));
                buffer.position(buffer.position() + length);
                position += length;
            }
        }
        return new ChunkSummary(directory.getAbsolutePath(), start, position - start);
    }

    @Override
    public V get(final ChunkSummary summary) {
        final List<ByteBuffer> pieces = new ArrayList<>();
        long piecePosition = summary.memoryOffset();
        final long end = piecePosition + summary.memoryLength();
        while (piecePosition < end) {
            final ByteBuffer piece = map(piecePosition, end - piecePosition);
            pieces.add(piece);
            piecePosition += piece.remaining();
        }
        return serde.fromBuffers(pieces.toArray(new ByteBuffer[0]));
    }

    /**
     * Maps the part of the given range that lies in the segment holding its start.
     */
    private ByteBuffer map(final long start, final long length) {
        final long offset = start % SEGMENT_LENGTH;
        return map(newFile(start / SEGMENT_LENGTH), offset, Math.min(length, SEGMENT_LENGTH - offset));
    }

}
