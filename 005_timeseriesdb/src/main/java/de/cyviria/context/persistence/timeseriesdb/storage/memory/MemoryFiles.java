package de.cyviria.context.persistence.timeseriesdb.storage.memory;

import de.cyviria.context.persistence.timeseriesdb.updater.progress.ITimeSeriesUpdaterInternalMethods;
import de.cyviria.util.marshallers.serde.ISerde;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;

/**
 * Names, writes and reads the data files of update attempts. Every data file of an attempt starts with
 * {@code memory_<id>}, where the id is {@code <createdMillis>-<token>}: full chunks are appended to
 * {@code memory_<id>.data}, and an incomplete last chunk, which a later attempt redoes, gets a file of its own.
 * A data file is written once and never rewritten.
 */
@Immutable
public final class MemoryFiles {

    private static final String INCOMPLETE = ".data_incomplete_";
    private static final Pattern EPOCH_LOCAL_DATA_FILE = Pattern.compile("memory_((\\d+)-[^.]+)\\.data.*");

    private MemoryFiles() {}

    public static File getMemoryFile(final File dataFolder, final String epochLocalDataId) {
        return new File(dataFolder, "memory_" + epochLocalDataId + ".data");
    }

    /**
     * @return the file of its own for the incomplete last chunk of an attempt, which starts at the given value
     */
    public static File newMemoryFile(final ITimeSeriesUpdaterInternalMethods<?, ?> internalMethods,
            final long firstValueIndex) {
        final String epochLocalDataId = internalMethods.getEpochLocalDataId();
        if (epochLocalDataId == null) {
            throw new IllegalStateException("an update attempt needs an epoch local data id to name its files");
        }
        return new File(internalMethods.getLookupTable().getDirectoryHashKeyVersionMemory()
                .getDirectoryHashKeyVersionDataShared(), "memory_" + epochLocalDataId + INCOMPLETE + firstValueIndex
                        + ".data");
    }

    public static boolean isEpochLocalDataFile(final String name) {
        return EPOCH_LOCAL_DATA_FILE.matcher(name).matches();
    }

    public static boolean isIncompleteMemoryFile(final String uri) {
        return uri.contains(INCOMPLETE);
    }

    /**
     * @return the id of the attempt that wrote the named data file, null for another file
     */
    public static String getEpochLocalDataId(final String name) {
        final Matcher matcher = EPOCH_LOCAL_DATA_FILE.matcher(name);
        return matcher.matches() ? matcher.group(1) : null;
    }

    public static long getCreatedMillis(final String epochLocalDataId) {
        return Long.parseLong(epochLocalDataId.substring(0, epochLocalDataId.indexOf('-')));
    }

    /**
     * Deletes the data files of the given attempt.
     */
    public static void deleteEpochLocalDataFiles(final File dataFolder, final String epochLocalDataId) {
        final File[] files = dataFolder.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (epochLocalDataId.equals(getEpochLocalDataId(file.getName()))) {
                    file.delete();
                }
            }
        }
    }

    public static void write(final File file, final long offset, final byte[] bytes) {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(offset);
            out.write(bytes);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the values of the chunk, each read from its record of the given length
     */
    public static <V> List<V> readValues(final MemoryFileSummary summary, final ISerde<V> serde,
            final int fixedLength) {
        final byte[] bytes = new byte[(int) summary.memoryLength()];
        try (RandomAccessFile in = new RandomAccessFile(summary.getMemoryResourceUri(), "r")) {
            in.seek(summary.memoryOffset());
            in.readFully(bytes);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        final List<V> values = new ArrayList<>();
        for (int offset = 0; offset < bytes.length; offset += fixedLength) {
            values.add(serde.fromBytes(Arrays.copyOfRange(bytes, offset, offset + fixedLength)));
        }
        return values;
    }

}
