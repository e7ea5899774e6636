package de.cyviria.util.collections.list;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Lists {

    private Lists() {}

    /**
     * Adds the iterator's elements to the list, pulling {@code next()} until it throws
     * {@link NoSuchElementException}, without asking {@code hasNext()}.
     */
    public static <E> List<E> toListWithoutHasNext(final Iterator<? extends E> iterator, final List<E> list) {
        try {
            while (true) {
                list.add(iterator.next());
            }
        } catch (final NoSuchElementException e) {
            return list;
        }
    }

}
