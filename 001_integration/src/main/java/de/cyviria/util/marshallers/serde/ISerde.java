package de.cyviria.util.marshallers.serde;

/**
 * Turns a value into bytes and back.
 */
public interface ISerde<E> {

    byte[] toBytes(E obj);

    /**
     * Reads the value from the start of the given bytes.
     */
    E fromBytes(byte[] bytes);

}
