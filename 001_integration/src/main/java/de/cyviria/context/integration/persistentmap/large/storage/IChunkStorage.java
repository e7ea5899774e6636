package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.context.integration.persistentmap.large.summary.ChunkSummary;

/**
 * Stores values as chunks and gives each back under the summary that {@link #put(Object)} returned.
 */
public interface IChunkStorage<V> {

    ChunkSummary put(V value);

    V get(ChunkSummary summary);

}
