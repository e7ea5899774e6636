package de.cyviria.context.test;

import java.util.logging.Logger;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests: runs {@link #setUp()} before and {@link #tearDown()} after each test, also where a subclass
 * overrides them, and gives a printf-style {@link #log}.
 */
@NotThreadSafe
public abstract class ATest {

    protected final Log log = new Log(Logger.getLogger(getClass().getName()));

    @BeforeEach
    final void beforeEachTest() throws Exception {
        setUp();
    }

    @AfterEach
    final void afterEachTest() throws Exception {
        tearDown();
    }

    public void setUp() throws Exception {}

    public void tearDown() throws Exception {}

    public static final class Log {
        private final Logger logger;

        private Log(final Logger logger) {
            this.logger = logger;
        }

        public void info(final String format, final Object... args) {
            logger.info(() -> String.format(format, args));
        }
    }

}
