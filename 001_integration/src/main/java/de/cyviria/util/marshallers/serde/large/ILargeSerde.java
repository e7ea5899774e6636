package de.cyviria.util.marshallers.serde.large;

import java.nio.ByteBuffer;

/**
 * A serde whose serialized form may be split over several buffers, so a value need not fit into one of them.
 */
public interface ILargeSerde<E> {

    /**
     * @return buffers from position to limit that together hold the serialized value in order
     */
    ByteBuffer[] toBuffers(E obj);

    /**
     * Reads the value from the remaining bytes of the given buffers, taken in order.
     */
    E fromBuffers(ByteBuffer[] buffers);

}
