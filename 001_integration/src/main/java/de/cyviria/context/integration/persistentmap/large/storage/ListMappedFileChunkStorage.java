package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.context.integration.persistentmap.large.summary.ChunkSummary;
import de.cyviria.util.marshallers.serde.ISerde;

import java.io.File;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Appends each chunk to the current file of a list of files; a new file starts where a chunk would take the
 * current one past what a single mapping can hold.
 */
@NotThreadSafe
public class ListMappedFileChunkStorage<V> extends AMappedFileChunkStorage<V> {

    private final ISerde<V> serde;
    private int fileIndex;
    private long fileLength;

    public ListMappedFileChunkStorage(final File directory, final ISerde<V> serde, final boolean readOnly,
            final boolean startEmpty) {
        super(directory, readOnly, startEmpty);
        this.serde = serde;
        this.fileIndex = Math.max(0, countFiles() - 1);
        this.fileLength = newFile(fileIndex).length();
    }

    @Override
    public ChunkSummary put(final V value) {
        final byte[] bytes = serde.toBytes(value);
        if (fileLength > 0 && fileLength + bytes.length > getFileLengthLimit()) {
            fileIndex++;
            fileLength = 0;
        }
        final File file = newFile(fileIndex);
        map(file, fileLength, bytes.length).put(bytes);
        final ChunkSummary summary = new ChunkSummary(file.getAbsolutePath(), fileLength, bytes.length);
        fileLength += bytes.length;
        return summary;
    }

    /**
     * @return the most bytes a file holds, unless a single chunk is longer
     */
    protected long getFileLengthLimit() {
        return Integer.MAX_VALUE;
    }

    @Override
    public V get(final ChunkSummary summary) {
        final byte[] bytes = new byte[(int) summary.memoryLength()];
        map(new File(summary.memoryResourceUri()), summary.memoryOffset(), bytes.length).get(bytes);
        return serde.fromBytes(bytes);
    }

}
