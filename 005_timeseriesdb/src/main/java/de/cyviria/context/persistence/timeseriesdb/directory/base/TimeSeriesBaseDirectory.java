/*
 * Wraps a fixed root directory and derives the data folder as its "data" child. Each call builds a
 * new File and creates nothing on disk.
 */
package de.cyviria.context.persistence.timeseriesdb.directory.base;

import java.io.File;

import javax.annotation.concurrent.Immutable;

@Immutable
public class TimeSeriesBaseDirectory implements ITimeSeriesBaseDirectory {

    private final File directory;

    public TimeSeriesBaseDirectory(final File directory) {
        this.directory = directory;
    }

    @Override
    public File getDirectory() {
        return directory;
    }

    /**
     * @return the folder of the data files below this directory
     */
    public File getDirectoryHashKeyVersionDataShared() {
        return new File(directory, "data");
    }

}
