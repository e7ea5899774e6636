package de.cyviria.context.system.array.primitive;

/**
 * Provides the memory of primitive arrays; allocators that provide the same memory are equal.
 */
public interface IPrimitiveArrayAllocator {

}
