package de.cyviria.util.concurrent.lock.file;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Knows the lock files that this JVM holds, since a FileChannel lock does not keep out a second channel of the
 * same JVM, and beats the heartbeats of the held locks.
 */
@ThreadSafe
public final class HeartbeatFileChannelLockRegistry {

    /**
     * What a held lock file says about its owner: this process.
     */
    public static final String HEARTBEAT_OWNER = "heartbeat " + ProcessHandle.current().pid();

    private static final long HEARTBEAT_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private static final Map<File, HeartbeatFileChannelLock> HELD = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService HEARTBEAT = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable, HeartbeatFileChannelLockRegistry.class.getSimpleName());
        thread.setDaemon(true);
        return thread;
    });

    private HeartbeatFileChannelLockRegistry() {}

    /**
     * @return false when another holder of this JVM has the file
     */
    static boolean register(final File file, final HeartbeatFileChannelLock lock) {
        return HELD.putIfAbsent(file.getAbsoluteFile(), lock) == null;
    }

    static void unregister(final File file, final HeartbeatFileChannelLock lock) {
        HELD.remove(file.getAbsoluteFile(), lock);
    }

    /**
     * Keeps the modification time of the file fresh until the returned future is cancelled.
     */
    static ScheduledFuture<?> beat(final File file) {
        return HEARTBEAT.scheduleWithFixedDelay(() -> file.setLastModified(System.currentTimeMillis()),
                HEARTBEAT_INTERVAL_MILLIS, HEARTBEAT_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

}
