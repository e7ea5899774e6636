/*
 * Checks how RetryLaterPendingRuntimeException marks pending failures: the message tag followed by
 * a space, the tag with no space, and a pending exception nested as a cause.
 */
package de.cyviria.context.integration.retry;

import de.cyviria.util.assertions.Assertions;

import javax.annotation.concurrent.ThreadSafe;

import org.junit.jupiter.api.Test;

@ThreadSafe
public class RetryLaterPendingTest {

    @Test
    public void testRenderedMessageSeparatesTagFromText() {
        // The tag is pinned exactly, so any change to the constant fails here.
        Assertions.checkEquals("[PENDING]", RetryLaterPendingRuntimeException.TAG);
        Assertions.checkEquals("[PENDING] ", RetryLaterPendingRuntimeException.TAG + " ");
        final String rendered = RetryLaterPendingRuntimeException.TAG + " Strategy is currently initializing: true";
        Assertions.checkEquals("[PENDING] Strategy is currently initializing: true", rendered);
        // A plain RuntimeException whose message begins with the tag counts as pending.
        Assertions.checkTrue(RetryLaterPendingRuntimeException.isPending(new RuntimeException(rendered)));
    }

    @Test
    public void testTagOfProducersCompiledEarlierIsStillRecognised() {
        // the tag without a separating space is still recognised
        Assertions.checkTrue(RetryLaterPendingRuntimeException
                .isPending(new RuntimeException("[PENDING]Strategy is currently initializing: true")));
        // a pending exception nested as cause is recognised as well
        Assertions.checkTrue(RetryLaterPendingRuntimeException
                .isPending(new RuntimeException(new RetryLaterPendingException("update lock is beaten"))));
        // A message without the tag is not pending.
        Assertions.checkFalse(RetryLaterPendingRuntimeException.isPending(new RuntimeException("no marker")));
        // A null argument returns false rather than throwing.
        Assertions.checkFalse(RetryLaterPendingRuntimeException.isPending(null));
    }

}
