/*
 * Gives the system clock's current time in milliseconds since the epoch.
 */
package de.cyviria.util.time.date.millis;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class FDateMillis {

    private FDateMillis() {}

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

}
