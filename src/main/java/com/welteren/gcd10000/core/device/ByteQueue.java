package com.welteren.gcd10000.core.device;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * FIFO of audio packets between the thread that receives them and the one that plays them.
 */
public class ByteQueue extends ConcurrentLinkedQueue<byte[]> {

    /**
     * Queues a copy of the first len bytes, so the caller may reuse its buffer.
     */
    public boolean offer(byte[] data, int len) {
        // len must be from 0 to data.length. A negative len throws NegativeArraySizeException, and
        // a larger one throws IndexOutOfBoundsException.
        byte[] packet = new byte[len];
        System.arraycopy(data, 0, packet, 0, len);
        return offer(packet);
    }
}
