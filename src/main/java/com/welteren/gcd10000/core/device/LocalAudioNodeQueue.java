package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.LocalAudioNode;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * FIFO of the audio frames read from a local recording, taken by its audio player.
 */
public class LocalAudioNodeQueue extends ConcurrentLinkedQueue<LocalAudioNode> {
}
