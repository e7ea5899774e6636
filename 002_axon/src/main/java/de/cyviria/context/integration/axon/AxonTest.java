/*
 * Declares a memberless subclass whose behavior comes entirely from ATest.
 */
package de.cyviria.context.integration.axon;

import javax.annotation.concurrent.NotThreadSafe;

import de.cyviria.context.test.ATest;

/**
 * Marks instances as unsafe to share across threads; nothing enforces this.
 */
@NotThreadSafe
public class AxonTest extends ATest {

}
