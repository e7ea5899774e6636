/*
 * Forwards to Charset.defaultCharset, the JVM's default charset.
 */
package de.cyviria.util.lang.string;

import java.nio.charset.Charset;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Charsets {

    private Charsets() {}

    public static Charset defaultCharset() {
        return Charset.defaultCharset();
    }

}
