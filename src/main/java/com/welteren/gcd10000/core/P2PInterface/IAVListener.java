package com.welteren.gcd10000.core.P2PInterface;

import android.graphics.Bitmap;

/**
 * Receives the audio/video of a device channel: frame data, its time stamp and the decoded frame.
 */
public interface IAVListener {

    /**
     * The only callback without a channel; the others name both the device and its channel.
     */
    void updateAVInfo(String did, int videoType, int audioType, int cnt, String way);

    void updateMoreVFrame(String did, int channel, Bitmap bitmap);

    void updateMoreDataAVInfo(String did, int channel, byte[] data, int dataLength, int frameType, int width,
                              int height, int startCodeLen, int codecId);

    void updateMoreDataAVInfoDate(String did, int channel, int timestamp, byte reserved);

    void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int width, int height, int bitrate, String key);
}
