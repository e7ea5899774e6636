package de.cyviria.context.system.array.large;

import javax.annotation.concurrent.Immutable;

/**
 * Provides memory on the heap; all instances are equal.
 */
@Immutable
public class OnHeapLargeArrayAllocator implements ILargeArrayAllocator {

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof OnHeapLargeArrayAllocator;
    }

    @Override
    public int hashCode() {
        return OnHeapLargeArrayAllocator.class.hashCode();
    }

}
