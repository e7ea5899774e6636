/*
 * Checks that the disk-backed large-array allocators keep the equals/hashCode contract. A disk
 * allocator must equal another only when both its name and its directory match. A threshold
 * allocator built twice from the same name must equal its twin. A temporary allocator must equal
 * only itself, whatever its name. Each test builds fresh allocators on two fixed directories and
 * asserts both directions of equals, plus hash agreement where it matters.
 */
package de.cyviria.context.persistence.timeseriesdb.array.large;

import de.cyviria.context.ContextProperties;
import de.cyviria.context.system.array.large.ILargeArrayAllocator;
import de.cyviria.context.system.array.large.OnHeapLargeArrayAllocator;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;

import java.io.File;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

/**
 * Verifies the {@link ILargeArrayAllocator#equals(Object) equals}/{@link ILargeArrayAllocator#hashCode() hashCode}
 * contract of {@link DiskLargeArrayAllocator}, {@link ThresholdDiskLargeArrayAllocator} and
 * {@link TemporaryDiskLargeArrayAllocator}.
 */
@NotThreadSafe
public class AllocatorEqualsContractTest extends ATest {

    /**
     * DIR_A and DIR_B are two sibling paths under the shared temp directory, so an allocator pair
     * can differ in directory alone; the "large" in their names keeps them apart from the
     * primitive test's paths.
     */
    private static final File DIR_A = new File(ContextProperties.TEMP_DIRECTORY, "ec1_large_dirA");
    private static final File DIR_B = new File(ContextProperties.TEMP_DIRECTORY, "ec1_large_dirB");

    /**
     * Uses an on-heap allocator and a disk allocator in a fixed directory as delegates.
     */
    private static final class FixedDiskThresholdAllocator extends ThresholdDiskLargeArrayAllocator {
        private FixedDiskThresholdAllocator(final String name) {
            super(name);
        }

        /**
         * Returns a new on-heap allocator on every call and ignores the name.
         */
        @Override
        protected ILargeArrayAllocator newHeapLargeArrayAllocator(final String name) {
            return new OnHeapLargeArrayAllocator();
        }

        /**
         * Pinning the disk delegate to DIR_A with the given name means two instances made from the
         * same name get disk delegates that match in name and directory.
         */
        @Override
        protected ILargeArrayAllocator newDiskLargeArrayAllocator(final String name) {
            return new DiskLargeArrayAllocator(name, DIR_A);
        }
    }

    @Test
    public void testDiskAllocatorNameAndDirectoryPair() {
        final DiskLargeArrayAllocator a = new DiskLargeArrayAllocator("ec1name", DIR_A);
        final DiskLargeArrayAllocator b = new DiskLargeArrayAllocator("ec1name", DIR_A);
        // Both directions are asserted to prove symmetry; the hash check follows because equal
        // objects must share a hash code.
        Assertions.assertThat(a.equals(b)).isTrue();
        Assertions.assertThat(b.equals(a)).isTrue();
        Assertions.assertThat(a.hashCode()).isEqualTo(b.hashCode());

        // c differs from a only in directory and d only in name, so each field alone must be able
        // to break equality.
        final DiskLargeArrayAllocator c = new DiskLargeArrayAllocator("ec1name", DIR_B);
        Assertions.assertThat(a.equals(c)).isFalse();
        Assertions.assertThat(c.equals(a)).isFalse();

        final DiskLargeArrayAllocator d = new DiskLargeArrayAllocator("ec1other", DIR_A);
        Assertions.assertThat(a.equals(d)).isFalse();
        Assertions.assertThat(d.equals(a)).isFalse();
    }

    @Test
    public void testCrossedNameDirectoryNoFalseMatch() {
        final DiskLargeArrayAllocator a = new DiskLargeArrayAllocator("ec1name", DIR_A);
        //using the directory path as name must not create a false hash/equality match
        final DiskLargeArrayAllocator crossed = new DiskLargeArrayAllocator(DIR_A.getAbsolutePath(), DIR_A);
        // crossed shares a's directory and differs only in name, where that name is the
        // directory's own absolute path string.
        Assertions.assertThat(a.equals(crossed)).isFalse();
        Assertions.assertThat(crossed.equals(a)).isFalse();
        // Unequal objects may legally share a hash code, so this assertion is stricter than the
        // contract and fails if this particular pair collides.
        Assertions.assertThat(a.hashCode()).isNotEqualTo(crossed.hashCode());
    }

    @Test
    public void testThresholdPairConsistency() {
        // Both instances go through the same fixed delegate overrides with the same name, and the
        // test requires that to yield equal allocators with matching hashes.
        final ThresholdDiskLargeArrayAllocator t1 = new FixedDiskThresholdAllocator("ec1fixed");
        final ThresholdDiskLargeArrayAllocator t2 = new FixedDiskThresholdAllocator("ec1fixed");
        Assertions.assertThat(t1.equals(t2)).isTrue();
        Assertions.assertThat(t2.equals(t1)).isTrue();
        Assertions.assertThat(t1.hashCode()).isEqualTo(t2.hashCode());
    }

    @Test
    public void testTemporaryStableHashAndDistinctInstances() {
        final TemporaryDiskLargeArrayAllocator temp = new TemporaryDiskLargeArrayAllocator("ec1temp");
        //stable hash
        Assertions.assertThat(temp.hashCode()).isEqualTo(temp.hashCode());
        //reflexive within the instance
        Assertions.assertThat(temp.equals(temp)).isTrue();
        //but distinct instances must not match
        final TemporaryDiskLargeArrayAllocator other = new TemporaryDiskLargeArrayAllocator("ec1temp");
        // Unlike the disk allocator, a second temporary allocator with the same name is not equal,
        // so its equality follows the instance rather than the name.
        Assertions.assertThat(temp.equals(other)).isFalse();
        Assertions.assertThat(other.equals(temp)).isFalse();
    }

}
