/*
 * Holds a fixed build version string, which getDynamicVersion returns unchanged.
 */
package de.cyviria.context.system.internal;

public abstract class ABuildVersion {

    public static final String STATIC_VERSION = "2026-11-10T14:23:26.333";

    public static String getDynamicVersion() {
        return STATIC_VERSION;
    }

}
