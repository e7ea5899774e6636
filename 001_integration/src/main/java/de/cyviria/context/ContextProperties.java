package de.cyviria.context;

import java.io.File;

import javax.annotation.concurrent.Immutable;

/**
 * Folders the context works in, all below the JVM's temp folder.
 */
@Immutable
public final class ContextProperties {

    public static final File TEMP_DIRECTORY = new File(System.getProperty("java.io.tmpdir"), "context");

    private ContextProperties() {}

    public static File getCacheDirectory() {
        return new File(TEMP_DIRECTORY, "cache");
    }

}
