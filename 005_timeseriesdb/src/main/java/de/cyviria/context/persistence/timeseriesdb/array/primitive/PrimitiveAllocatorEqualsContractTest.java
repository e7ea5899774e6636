/*
 * Checks that the disk-backed primitive-array allocators keep the equals/hashCode contract,
 * mirroring the large-array test case for case. Disk allocators are equal only when both name and
 * directory match. Two threshold allocators built from the same name must be equal. A temporary
 * allocator is equal only to itself. Every test creates fresh allocators and asserts equality in
 * both directions.
 */
package de.cyviria.context.persistence.timeseriesdb.array.primitive;

import de.cyviria.context.ContextProperties;
import de.cyviria.context.system.array.primitive.IPrimitiveArrayAllocator;
import de.cyviria.context.system.array.primitive.OnHeapPrimitiveArrayAllocator;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;

import java.io.File;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

@NotThreadSafe
public class PrimitiveAllocatorEqualsContractTest extends ATest {

    /**
     * The "prim" in these names keeps the paths apart from the large-array test's DIR_A and DIR_B
     * under the same temp directory.
     */
    private static final File DIR_A = new File(ContextProperties.TEMP_DIRECTORY, "ec1_prim_dirA");
    private static final File DIR_B = new File(ContextProperties.TEMP_DIRECTORY, "ec1_prim_dirB");

    /**
     * Uses an on-heap allocator and a disk allocator in a fixed directory as delegates.
     */
    private static final class FixedDiskThresholdAllocator extends ThresholdDiskPrimitiveArrayAllocator {
        private FixedDiskThresholdAllocator(final String name) {
            super(name);
        }

        /**
         * Returns a new on-heap allocator on each call and ignores the name.
         */
        @Override
        protected IPrimitiveArrayAllocator newHeapPrimitiveArrayAllocator(final String name) {
            return new OnHeapPrimitiveArrayAllocator();
        }

        /**
         * Fixing the disk delegate to DIR_A gives two instances made from the same name disk
         * delegates with matching name and directory.
         */
        @Override
        protected IPrimitiveArrayAllocator newDiskPrimitiveArrayAllocator(final String name) {
            return new DiskPrimitiveArrayAllocator(name, DIR_A);
        }
    }

    @Test
    public void testDiskAllocatorNameAndDirectoryPair() {
        final DiskPrimitiveArrayAllocator a = new DiskPrimitiveArrayAllocator("ec1name", DIR_A);
        final DiskPrimitiveArrayAllocator b = new DiskPrimitiveArrayAllocator("ec1name", DIR_A);
        Assertions.assertThat(a.equals(b)).isTrue();
        Assertions.assertThat(b.equals(a)).isTrue();
        // Equality holds in both directions here, so the contract requires equal hash codes too.
        Assertions.assertThat(a.hashCode()).isEqualTo(b.hashCode());

        // c changes only the directory and d only the name, so each field by itself must break
        // equality.
        final DiskPrimitiveArrayAllocator c = new DiskPrimitiveArrayAllocator("ec1name", DIR_B);
        Assertions.assertThat(a.equals(c)).isFalse();
        Assertions.assertThat(c.equals(a)).isFalse();

        final DiskPrimitiveArrayAllocator d = new DiskPrimitiveArrayAllocator("ec1other", DIR_A);
        Assertions.assertThat(a.equals(d)).isFalse();
        Assertions.assertThat(d.equals(a)).isFalse();
    }

    @Test
    public void testCrossedNameDirectoryNoFalseMatch() {
        final DiskPrimitiveArrayAllocator a = new DiskPrimitiveArrayAllocator("ec1name", DIR_A);
        // The name here is DIR_A's absolute path string, while the directory stays the same as
        // a's.
        final DiskPrimitiveArrayAllocator crossed = new DiskPrimitiveArrayAllocator(DIR_A.getAbsolutePath(), DIR_A);
        Assertions.assertThat(a.equals(crossed)).isFalse();
        Assertions.assertThat(crossed.equals(a)).isFalse();
        // This goes beyond the contract, which allows unequal objects to collide, and fails if
        // this pair's hashes match.
        Assertions.assertThat(a.hashCode()).isNotEqualTo(crossed.hashCode());
    }

    @Test
    public void testThresholdPairConsistency() {
        final ThresholdDiskPrimitiveArrayAllocator t1 = new FixedDiskThresholdAllocator("ec1fixed");
        final ThresholdDiskPrimitiveArrayAllocator t2 = new FixedDiskThresholdAllocator("ec1fixed");
        // Two allocators built through the same fixed overrides and name must be equal,
        // symmetrically, with the same hash.
        Assertions.assertThat(t1.equals(t2)).isTrue();
        Assertions.assertThat(t2.equals(t1)).isTrue();
        Assertions.assertThat(t1.hashCode()).isEqualTo(t2.hashCode());
    }

    @Test
    public void testTemporaryStableHashAndDistinctInstances() {
        final TemporaryDiskPrimitiveArrayAllocator temp = new TemporaryDiskPrimitiveArrayAllocator("ec1temp");
        Assertions.assertThat(temp.hashCode()).isEqualTo(temp.hashCode());
        Assertions.assertThat(temp.equals(temp)).isTrue();
        final TemporaryDiskPrimitiveArrayAllocator other = new TemporaryDiskPrimitiveArrayAllocator("ec1temp");
        // A same-named second instance is unequal, so temporary allocators compare by instance,
        // not by name.
        Assertions.assertThat(temp.equals(other)).isFalse();
        Assertions.assertThat(other.equals(temp)).isFalse();
    }

}
