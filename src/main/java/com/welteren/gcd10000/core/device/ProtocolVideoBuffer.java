package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * FIFO of the frames of a p6s stream or of a cloud playback (video, or the cloud audio), taken by
 * their decoder or player. It holds at most the capacity given; when full, the oldest frame makes
 * room (the decoders pick up again at the next I-frame).
 */
public class ProtocolVideoBuffer extends LinkedBlockingQueue<VideoNodeByProtocol> {

    public ProtocolVideoBuffer(int capacity) {
        super(capacity);
    }

    @Override
    public boolean add(VideoNodeByProtocol node) {
        // offer never blocks, so a full buffer drops its head until the node fits. add therefore
        // returns true instead of throwing IllegalStateException, and a null node still throws
        // NullPointerException.
        while (!offer(node)) {
            poll();
        }
        return true;
    }
}
