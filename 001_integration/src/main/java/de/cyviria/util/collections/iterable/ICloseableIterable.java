/*
 * An iterable whose iterators must be closed to release what they hold.
 */
package de.cyviria.util.collections.iterable;

public interface ICloseableIterable<E> extends Iterable<E> {

    @Override
    ICloseableIterator<E> iterator();

}
