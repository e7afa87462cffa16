package pool;

import java.util.ArrayDeque;

/**
 * Reuses 64 KiB buffers so that stream copies don't allocate one each time.
 */
public class BytePool {
    public static final int BUFFER_SIZE = 64 * 1024;
    public static final int MAX_POOLED = 4;
    public static final BytePool shared = new BytePool();

    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();

    public synchronized byte[] acquire() {
        byte[] buffer = buffers.poll();
        return buffer != null ? buffer : new byte[BUFFER_SIZE];
    }

    public synchronized void release(byte[] buffer) {
        if (buffer.length == BUFFER_SIZE && buffers.size() < MAX_POOLED) {
            buffers.push(buffer);
        }
    }
}
