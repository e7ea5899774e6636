/*
 * Exercises RetryScopes depth tracking: register adds one level and closing the returned
 * Registration removes it. install sets the depth to a given value and restores the previous depth
 * on close. hasOuterRetry reports whether an enclosing scope exists. Both tests require the depth
 * to start and end at zero.
 */
package de.cyviria.context.integration.retry;

import de.cyviria.util.assertions.Assertions;

import javax.annotation.concurrent.ThreadSafe;

import org.junit.jupiter.api.Test;

@ThreadSafe
public class RetryScopesTest {

    @Test
    public void testBalanceAndNesting() {
        // The depth must be zero at the start, so a scope left open earlier would fail here.
        Assertions.checkEquals(0, RetryScopes.currentDepth());
        try (RetryScopes.Registration outer = RetryScopes.register()) {
            Assertions.checkEquals(1, RetryScopes.currentDepth());
            // At depth 1 the outer scope is the only one, so no outer retry exists.
            Assertions.checkFalse(RetryScopes.hasOuterRetry());
            try (RetryScopes.Registration inner = RetryScopes.register()) {
                Assertions.checkEquals(2, RetryScopes.currentDepth());
                Assertions.checkTrue(RetryScopes.hasOuterRetry());
            }
            Assertions.checkEquals(1, RetryScopes.currentDepth());
        }
        Assertions.checkEquals(0, RetryScopes.currentDepth());
    }

    @Test
    public void testInheritanceRestoresDespiteThrowables() {
        Assertions.checkEquals(0, RetryScopes.currentDepth());
        // install(1) followed by register gives depth 2, so hasOuterRetry is true inside the
        // block.
        try (RetryScopes.Registration inherited = RetryScopes.install(1);
                RetryScopes.Registration own = RetryScopes.register()) {
            Assertions.checkTrue(RetryScopes.hasOuterRetry());
            throw new IllegalStateException("boom");
        } catch (final IllegalStateException e) {
            // both scopes are closed before the exception is caught
            Assertions.checkEquals("boom", e.getMessage());
            // try-with-resources closes own, then inherited, before the catch runs, so the depth
            // is already back to 0.
            Assertions.checkEquals(0, RetryScopes.currentDepth());
        }
        // repeated installs leave no drift behind
        for (int i = 0; i < 1000; i++) {
            // install(2) sets the depth to 2 starting from 0 rather than adding to it, and closing
            // restores 0; after 1000 rounds any leftover depth would show up below.
            try (RetryScopes.Registration scope = RetryScopes.install(2)) {
                Assertions.checkEquals(2, RetryScopes.currentDepth());
            }
        }
        Assertions.checkEquals(0, RetryScopes.currentDepth());
    }

}
