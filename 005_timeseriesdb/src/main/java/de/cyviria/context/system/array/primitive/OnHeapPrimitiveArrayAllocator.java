package de.cyviria.context.system.array.primitive;

import javax.annotation.concurrent.Immutable;

/**
 * Provides memory on the heap; all instances are equal.
 */
@Immutable
public class OnHeapPrimitiveArrayAllocator implements IPrimitiveArrayAllocator {

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof OnHeapPrimitiveArrayAllocator;
    }

    @Override
    public int hashCode() {
        return OnHeapPrimitiveArrayAllocator.class.hashCode();
    }

}
