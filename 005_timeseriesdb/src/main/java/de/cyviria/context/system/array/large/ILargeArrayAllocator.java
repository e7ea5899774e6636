package de.cyviria.context.system.array.large;

/**
 * Provides the memory of large arrays; allocators that provide the same memory are equal.
 */
public interface ILargeArrayAllocator {

}
