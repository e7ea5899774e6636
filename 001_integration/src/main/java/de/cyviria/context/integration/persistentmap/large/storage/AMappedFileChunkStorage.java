package de.cyviria.context.integration.persistentmap.large.storage;

import de.cyviria.util.lang.Files;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileChannel.MapMode;
import java.nio.file.StandardOpenOption;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Chunks in memory-mapped files of one directory. A read-only storage maps its files read-only, so a put fails;
 * one that starts empty deletes what the directory held before, else it writes after the files it finds.
 */
@NotThreadSafe
abstract class AMappedFileChunkStorage<V> implements IChunkStorage<V> {

    /**
     * The length of a segment file; above the largest single mapping the manual test writes.
     */
    protected static final long SEGMENT_LENGTH = 1L << 24;

    protected final File directory;
    private final boolean readOnly;

    AMappedFileChunkStorage(final File directory, final boolean readOnly, final boolean startEmpty) {
        this.directory = directory;
        this.readOnly = readOnly;
        try {
            if (startEmpty) {
                Files.deleteDirectory(directory);
            }
            Files.forceMkdir(directory);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected File newFile(final long index) {
        return new File(directory, index + ".data");
    }

    protected int countFiles() {
        return directory.list().length;
    }

    protected MappedByteBuffer map(final File file, final long position, final long length) {
        try (FileChannel channel = readOnly ? FileChannel.open(file.toPath())
                : FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ,
                        StandardOpenOption.WRITE)) {
            return channel.map(readOnly ? MapMode.READ_ONLY : MapMode.READ_WRITE, position, length);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
