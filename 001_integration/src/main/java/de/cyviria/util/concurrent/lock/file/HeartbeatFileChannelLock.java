package de.cyviria.util.concurrent.lock.file;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A FileChannel lock on a lock file, which names {@link HeartbeatFileChannelLockRegistry#HEARTBEAT_OWNER} and whose
 * modification time stays fresh while the lock is held.
 */
@ThreadSafe
public class HeartbeatFileChannelLock implements Closeable {

    private final File file;
    private FileChannel channel;
    private ScheduledFuture<?> heartbeat;

    public HeartbeatFileChannelLock(final File file) {
        this.file = file;
    }

    /**
     * @return false when another holder, of this JVM or another process, has the lock
     */
    public synchronized boolean tryLock() {
        if (!HeartbeatFileChannelLockRegistry.register(file, this)) {
            return false;
        }
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ,
                    StandardOpenOption.WRITE);
            if (channel.tryLock() == null) {
                close();
                return false;
            }
            channel.truncate(0);
            channel.write(ByteBuffer.wrap(HeartbeatFileChannelLockRegistry.HEARTBEAT_OWNER
                    .getBytes(StandardCharsets.UTF_8)));
            heartbeat = HeartbeatFileChannelLockRegistry.beat(file);
            return true;
        } catch (final IOException e) {
            close();
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Releases the lock, if held.
     */
    @Override
    public synchronized void close() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
        try {
            if (channel != null) {
                // closing the channel releases its lock
                channel.close();
                channel = null;
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            HeartbeatFileChannelLockRegistry.unregister(file, this);
        }
    }

}
