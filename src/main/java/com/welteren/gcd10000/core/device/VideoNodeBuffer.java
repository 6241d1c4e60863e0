package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.VideoNode;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * FIFO of one channel's live or playback frames, filled by StreamReadRunnable and taken by
 * VideoDecodeRunnable. It holds at most the capacity given; when full, the oldest frame makes
 * room (the decoders pick up again at the next I-frame).
 */
public class VideoNodeBuffer extends LinkedBlockingQueue<VideoNode> {

    public VideoNodeBuffer(int capacity) {
        super(capacity);
    }

    @Override
    public boolean add(VideoNode node) {
        // offer never blocks, so a full buffer drops its head until the node fits. add then
        // returns true instead of throwing IllegalStateException, and null still throws.
        while (!offer(node)) {
            poll();
        }
        return true;
    }
}
