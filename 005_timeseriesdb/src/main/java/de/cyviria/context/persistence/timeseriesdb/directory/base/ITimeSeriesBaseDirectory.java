/*
 * Exposes the root folder of a store as a single File.
 */
package de.cyviria.context.persistence.timeseriesdb.directory.base;

import java.io.File;

public interface ITimeSeriesBaseDirectory {

    File getDirectory();

}
