/*
 * Writes a date's milliseconds as eight big-endian bytes, ByteBuffer's default order, and reads
 * them back from the first eight bytes. Fewer than eight bytes make fromBytes throw
 * BufferUnderflowException.
 */
package de.cyviria.util.marshallers.serde.basic;

import de.cyviria.util.marshallers.serde.ISerde;
import de.cyviria.util.time.date.FDate;

import java.nio.ByteBuffer;

import javax.annotation.concurrent.Immutable;

/**
 * A date as its eight bytes of milliseconds.
 */
@Immutable
public final class FDateSerde implements ISerde<FDate> {

    public static final FDateSerde GET = new FDateSerde();

    private FDateSerde() {}

    @Override
    public byte[] toBytes(final FDate obj) {
        return ByteBuffer.allocate(Long.BYTES).putLong(obj.millisValue()).array();
    }

    @Override
    public FDate fromBytes(final byte[] bytes) {
        return new FDate(ByteBuffer.wrap(bytes).getLong());
    }

}
