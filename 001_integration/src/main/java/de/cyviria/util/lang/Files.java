package de.cyviria.util.lang;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.io.FileUtils;

/**
 * File helpers; all of them are those of commons-io's {@link FileUtils}.
 */
@Immutable
@SuppressWarnings("deprecation")
public final class Files extends FileUtils {

    private Files() {}

}
