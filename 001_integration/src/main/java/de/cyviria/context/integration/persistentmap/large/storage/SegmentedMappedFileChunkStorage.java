package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.util.marshallers.serde.ISerde;

import java.io.File;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Places each chunk whole into a segment file of {@link #SEGMENT_LENGTH} bytes; a chunk that does not fit into the
 * rest of the current segment starts the next one.
 */
@NotThreadSafe
public class SegmentedMappedFileChunkStorage<V> extends ListMappedFileChunkStorage<V> {

    public SegmentedMappedFileChunkStorage(final File directory, final ISerde<V> serde, final boolean readOnly,
            final boolean startEmpty) {
        super(directory, serde, readOnly, startEmpty);
    }

    @Override
    protected long getFileLengthLimit() {
        return SEGMENT_LENGTH;
    }

}
