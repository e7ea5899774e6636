package de.cyviria.context.persistence.timeseriesdb.array.large;

import de.cyviria.context.system.array.large.ILargeArrayAllocator;

import javax.annotation.concurrent.Immutable;

/**
 * Provides memory in temporary files of the given name that belong to this instance alone, so it equals only
 * itself.
 */
@Immutable
public class TemporaryDiskLargeArrayAllocator implements ILargeArrayAllocator {

    private final String name;

    public TemporaryDiskLargeArrayAllocator(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }

}
