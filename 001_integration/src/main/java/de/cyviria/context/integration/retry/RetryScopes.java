package de.cyviria.context.integration.retry;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Counts the nested retry scopes of the current thread.
 */
@ThreadSafe
public final class RetryScopes {

    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private RetryScopes() {}

    public static int currentDepth() {
        return DEPTH.get()[0];
    }

    /**
     * @return true when the current scope runs inside another retry scope
     */
    public static boolean hasOuterRetry() {
        return currentDepth() >= 2;
    }

    /**
     * Opens one more scope on the current thread.
     */
    public static Registration register() {
        return install(currentDepth() + 1);
    }

    /**
     * Sets the depth of the current thread, e.g. one inherited from another thread.
     */
    public static Registration install(final int depth) {
        final int[] holder = DEPTH.get();
        final int before = holder[0];
        holder[0] = depth;
        return () -> holder[0] = before;
    }

    /**
     * Restores the depth that was in force before the registration.
     */
    @FunctionalInterface
    public interface Registration extends AutoCloseable {
        @Override
        void close();
    }

}
