package de.cyviria.util.collections.iterable;

import java.io.Closeable;
import java.util.Iterator;

/**
 * An iterator that holds resources until it is closed; {@link #next()} past the end throws
 * {@link java.util.NoSuchElementException}.
 */
public interface ICloseableIterator<E> extends Iterator<E>, Closeable {

    @Override
    void close();

}
