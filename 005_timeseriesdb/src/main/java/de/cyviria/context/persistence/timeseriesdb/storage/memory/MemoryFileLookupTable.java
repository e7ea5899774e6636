/*
 * Keeps a list of chunk summaries as a UTF-8 text file, one line per summary in list order, with
 * no copy held in memory. Every read parses the whole file as it currently stands. publish writes
 * a sibling temporary file and moves it over the target in one step, so readers only see complete
 * lists.
 */
package de.cyviria.context.persistence.timeseriesdb.storage.memory;

import de.cyviria.util.collections.iterable.ICloseableIterator;
import de.cyviria.util.collections.iterable.WrapperCloseableIterable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The published chunks of a key, in time order, in a file that {@link #publish(List)} replaces as a whole.
 */
@ThreadSafe
public class MemoryFileLookupTable {

    private final File file;

    public MemoryFileLookupTable(final File file) {
        this.file = file;
    }

    public ICloseableIterator<MemoryFileSummary> range() {
        return WrapperCloseableIterable.maybeWrap(getSummaries()).iterator();
    }

    public List<MemoryFileSummary> getSummaries() {
        final List<MemoryFileSummary> summaries = new ArrayList<>();
        // A missing file means nothing is published and yields an empty list. The list is a new
        // ArrayList on every call, so callers may change it freely.
        if (file.exists()) {
            try {
                // An empty file also yields an empty list. A line missing a field fails inside
                // MemoryFileSummary.fromLine rather than being skipped.
                for (final String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    summaries.add(MemoryFileSummary.fromLine(line));
                }
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return summaries;
    }

    /**
     * Replaces the published chunks at once, so a reader sees either the old or the new ones.
     */
    public void publish(final List<MemoryFileSummary> summaries) {
        final List<String> lines = new ArrayList<>();
        for (final MemoryFileSummary summary : summaries) {
            lines.add(summary.toLine());
        }
        // The temporary file sits next to the target, which keeps the move inside one folder as
        // ATOMIC_MOVE requires. Any failure before the move leaves the old list in place.
        final File temp = new File(file.getPath() + ".tmp");
        try {
            // Creates the parent folder first, so the first publish for a new key finds its
            // folder.
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(temp.toPath(), lines, StandardCharsets.UTF_8);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
