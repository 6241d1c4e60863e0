package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * FIFO of the video frames read from a local recording, taken by the local playback decoder. It
 * holds at most the capacity given; when full, the oldest frame makes room (the decoders pick up
 * again at the next I-frame).
 */
public class LocalVideoNodeBuffer extends LinkedBlockingQueue<VideoNodeByLocalPlayBack> {

    public LocalVideoNodeBuffer(int capacity) {
        super(capacity);
    }

    @Override
    public boolean add(VideoNodeByLocalPlayBack node) {
        // offer never blocks, so a full buffer drops its head until the node fits. add therefore
        // returns true instead of throwing IllegalStateException, and a null node still throws
        // NullPointerException.
        while (!offer(node)) {
            poll();
        }
        return true;
    }
}
