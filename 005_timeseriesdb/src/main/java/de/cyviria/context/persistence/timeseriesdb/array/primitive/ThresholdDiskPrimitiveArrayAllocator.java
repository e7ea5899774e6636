/*
 * Holds a heap allocator and a disk allocator, both built from one name by two overridable factory
 * methods during construction. Equality and hash depend only on that pair. Any threshold between
 * heap and disk would have to be applied by a caller.
 */
package de.cyviria.context.persistence.timeseriesdb.array.primitive;

import de.cyviria.context.system.array.primitive.IPrimitiveArrayAllocator;
import de.cyviria.context.system.array.primitive.OnHeapPrimitiveArrayAllocator;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Provides memory on the heap up to a threshold and on disk above it; equal by these two delegates.
 */
@Immutable
public class ThresholdDiskPrimitiveArrayAllocator implements IPrimitiveArrayAllocator {

    private final IPrimitiveArrayAllocator heap;
    private final IPrimitiveArrayAllocator disk;

    public ThresholdDiskPrimitiveArrayAllocator(final String name) {
        // The factories run inside the constructor, before a subclass's own fields are assigned,
        // so an override must not read them.
        this.heap = newHeapPrimitiveArrayAllocator(name);
        this.disk = newDiskPrimitiveArrayAllocator(name);
    }

    protected IPrimitiveArrayAllocator newHeapPrimitiveArrayAllocator(final String name) {
        return new OnHeapPrimitiveArrayAllocator();
    }

    protected IPrimitiveArrayAllocator newDiskPrimitiveArrayAllocator(final String name) {
        return new TemporaryDiskPrimitiveArrayAllocator(name);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ThresholdDiskPrimitiveArrayAllocator)) {
            return false;
        }
        final ThresholdDiskPrimitiveArrayAllocator other = (ThresholdDiskPrimitiveArrayAllocator) obj;
        // TemporaryDiskPrimitiveArrayAllocator does not override equals, so with the default disk
        // delegate each instance equals only itself.
        return heap.equals(other.heap) && disk.equals(other.disk);
    }

    @Override
    public int hashCode() {
        return Objects.hash(heap, disk);
    }

}
