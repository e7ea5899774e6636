/*
 * Adapts a plain iterable to ICloseableIterable. maybeWrap returns closeable iterables unchanged
 * and wraps the rest. The wrapped iterators pass hasNext and next to the delegate's iterator and
 * do nothing on close.
 */
package de.cyviria.util.collections.iterable;

import java.util.Iterator;

import javax.annotation.concurrent.Immutable;

/**
 * Gives a plain iterable the closeable form; closing its iterators holds nothing to release.
 */
@Immutable
public final class WrapperCloseableIterable<E> implements ICloseableIterable<E> {

    private final Iterable<? extends E> delegate;

    private WrapperCloseableIterable(final Iterable<? extends E> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    public static <E> ICloseableIterable<E> maybeWrap(final Iterable<? extends E> iterable) {
        // Returning the same object keeps close on its iterators effective, since wrapping it
        // would turn close into a no-op.
        if (iterable instanceof ICloseableIterable) {
            return (ICloseableIterable<E>) iterable;
        }
        return new WrapperCloseableIterable<>(iterable);
    }

    @Override
    public ICloseableIterator<E> iterator() {
        // Each call takes a fresh iterator from the delegate.
        final Iterator<? extends E> iterator = delegate.iterator();
        return new ICloseableIterator<E>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public E next() {
                return iterator.next();
            }

            @Override
            public void close() {}
        };
    }

}
