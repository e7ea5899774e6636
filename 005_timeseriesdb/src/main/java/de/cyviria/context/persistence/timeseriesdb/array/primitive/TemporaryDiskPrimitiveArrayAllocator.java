package de.cyviria.context.persistence.timeseriesdb.array.primitive;

import de.cyviria.context.system.array.primitive.IPrimitiveArrayAllocator;

import javax.annotation.concurrent.Immutable;

/**
 * Provides memory in temporary files of the given name that belong to this instance alone, so it equals only
 * itself.
 */
@Immutable
public class TemporaryDiskPrimitiveArrayAllocator implements IPrimitiveArrayAllocator {

    private final String name;

    public TemporaryDiskPrimitiveArrayAllocator(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }

}
