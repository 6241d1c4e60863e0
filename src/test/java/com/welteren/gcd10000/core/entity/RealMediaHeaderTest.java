/*
 * Builds raw frame headers byte by byte and checks that RealMediaHeader.setData reads each field
 * from its place, in little-endian order, for a video and an audio frame.
 */
package com.welteren.gcd10000.core.entity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the header needs none of the app's start-up
public class RealMediaHeaderTest {

    /** The 32-byte frame header as the camera sends it, numbers lowest byte first. */
    private static byte[] header(int frameType, int frameNo, int channel, int codec, int sec, int msec, int length) {
        // The field sizes add up to the header length: sync, type and number take 4 bytes each,
        // channel 2, a zero byte and the codec byte 1 each, seconds and milliseconds 4 each,
        // reserved 4 and length 4, 32 in all.
        return ByteBuffer.allocate(RealMediaHeader.LEN_HEAD).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0xFF0001A5).putInt(frameType).putInt(frameNo).putShort((short) channel)
                .put((byte) 0).put((byte) codec).putInt(sec).putInt(msec).put(new byte[]{9, 0, 0, 0})
                .putInt(length).array();
    }

    @Test
    public void readsLiveFrameHeaders() {
        RealMediaHeader video = new RealMediaHeader();
        // 300 and 70000 need more than one byte, so a wrong byte order would show.
        video.setData(header(1, 300, 3, 78, 1700000000, 250, 70000));
        // The sync int is negative in Java; toHexString prints its bits unsigned.
        assertEquals("ff0001a5", Integer.toHexString(video.sync_code));
        assertEquals(1, video.frametype);
        assertEquals(300, video.frameno);
        assertEquals(3, video.channel);
        assertEquals(78, video.codec_id);
        assertEquals(1700000000, video.tv_sec);
        assertEquals(250, video.tv_msec);
        // Only the first reserved byte is 9, so this checks the reserved bytes land in resevered.
        assertEquals(9, video.resevered[0]);
        assertEquals(70000, video.media_length);

        RealMediaHeader audio = new RealMediaHeader();
        // 137 does not fit a signed byte, so put stores it as -119.
        audio.setData(header(8, 301, 0, 137, 1700000000, 290, 320));
        assertEquals(8, audio.frametype);
        assertEquals(137, audio.codec_id); // G711U: the byte is read unsigned
        assertEquals(320, audio.media_length);
    }
}
