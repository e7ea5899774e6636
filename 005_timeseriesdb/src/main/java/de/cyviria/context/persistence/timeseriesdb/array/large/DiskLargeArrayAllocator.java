/*
 * Names a file-backed memory source by a name and a directory; two allocators with the same name
 * and directory count as one, for example as hash keys.
 */
package de.cyviria.context.persistence.timeseriesdb.array.large;

import de.cyviria.context.system.array.large.ILargeArrayAllocator;

import java.io.File;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Provides memory in files of the given name in the given directory; equal by name and directory.
 */
@Immutable
public class DiskLargeArrayAllocator implements ILargeArrayAllocator {

    private final String name;
    private final File directory;

    public DiskLargeArrayAllocator(final String name, final File directory) {
        this.name = name;
        this.directory = directory;
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof also rejects null, and it accepts an instance of a subclass.
        if (!(obj instanceof DiskLargeArrayAllocator)) {
            return false;
        }
        final DiskLargeArrayAllocator other = (DiskLargeArrayAllocator) obj;
        // Throws NullPointerException when this allocator's name or directory is null.
        return name.equals(other.name) && directory.equals(other.directory);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal allocators hash alike.
        return Objects.hash(name, directory);
    }

}
