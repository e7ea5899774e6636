/*
 * Pairs a heap allocator with a disk allocator, each made once in the constructor through
 * overridable factory methods; equality and hash code come from the pair.
 */
package de.cyviria.context.persistence.timeseriesdb.array.large;

import de.cyviria.context.system.array.large.ILargeArrayAllocator;
import de.cyviria.context.system.array.large.OnHeapLargeArrayAllocator;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Provides memory on the heap up to a threshold and on disk above it; equal by these two delegates.
 */
@Immutable
public class ThresholdDiskLargeArrayAllocator implements ILargeArrayAllocator {

    private final ILargeArrayAllocator heap;
    private final ILargeArrayAllocator disk;

    public ThresholdDiskLargeArrayAllocator(final String name) {
        // The factory methods run inside this constructor, before a subclass's own fields are set,
        // so an override must not use those fields.
        this.heap = newHeapLargeArrayAllocator(name);
        this.disk = newDiskLargeArrayAllocator(name);
    }

    protected ILargeArrayAllocator newHeapLargeArrayAllocator(final String name) {
        return new OnHeapLargeArrayAllocator();
    }

    protected ILargeArrayAllocator newDiskLargeArrayAllocator(final String name) {
        // The default disk delegate equals only itself, so two threshold allocators built with
        // defaults are never equal, even for the same name; an override that returns a
        // DiskLargeArrayAllocator makes equality follow name and directory.
        return new TemporaryDiskLargeArrayAllocator(name);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ThresholdDiskLargeArrayAllocator)) {
            return false;
        }
        final ThresholdDiskLargeArrayAllocator other = (ThresholdDiskLargeArrayAllocator) obj;
        // Both delegates must be non-null, because heap.equals is called on this instance's
        // delegate.
        return heap.equals(other.heap) && disk.equals(other.disk);
    }

    @Override
    public int hashCode() {
        return Objects.hash(heap, disk);
    }

}
