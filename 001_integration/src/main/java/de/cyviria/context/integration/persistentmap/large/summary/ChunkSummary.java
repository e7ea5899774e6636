package de.cyviria.context.integration.persistentmap.large.summary;

import javax.annotation.concurrent.Immutable;

/**
 * Where a stored chunk lies: its file (or directory, for chunks that span files), offset and serialized length.
 */
@Immutable
public record ChunkSummary(String memoryResourceUri, long memoryOffset, long memoryLength) {

    public long getMemoryLength() {
        return memoryLength;
    }

}
