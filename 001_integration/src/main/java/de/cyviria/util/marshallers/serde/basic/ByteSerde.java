/*
 * A stateless serde shared through GET. toBytes and fromBytes hand back the same array, and
 * toBuffers wraps it in one buffer. fromBuffers copies the remaining bytes of all buffers, in
 * order, into one new array.
 */
package de.cyviria.util.marshallers.serde.basic;

import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.marshallers.serde.large.ILargeSerde;

import java.nio.ByteBuffer;

import javax.annotation.concurrent.Immutable;

/**
 * Carries byte arrays as they are.
 */
@Immutable
public final class ByteSerde implements ISerde<byte[]>, ILargeSerde<byte[]> {

    public static final ByteSerde GET = new ByteSerde();

    private ByteSerde() {}

    @Override
    public byte[] toBytes(final byte[] obj) {
        return obj;
    }

    @Override
    public byte[] fromBytes(final byte[] bytes) {
        return bytes;
    }

    @Override
    public ByteBuffer[] toBuffers(final byte[] obj) {
        return new ByteBuffer[] { ByteBuffer.wrap(obj) };
    }

    @Override
    public byte[] fromBuffers(final ByteBuffer[] buffers) {
        int length = 0;
        for (final ByteBuffer buffer : buffers) {
            length += buffer.remaining();
        }
        final byte[] bytes = new byte[length];
        final ByteBuffer target = ByteBuffer.wrap(bytes);
        for (final ByteBuffer buffer : buffers) {
            // duplicate reads through a copy of the buffer's position, so the given buffers keep
            // their positions and can be read again.
            target.put(buffer.duplicate());
        }
        return bytes;
    }

}
