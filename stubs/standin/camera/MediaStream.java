package standin.camera;

import com.welteren.core.AdpcmCodec;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * A stream of the stand-in camera on channel 1: a picture drawn from the stream's clock, H.264
 * encoded with JCodec (each I-frame led by SPS and PPS), in 32-byte RealMediaHeader frames, with a
 * G.711 μ-law tone in 320-byte frames (8 kHz) when audio is on. A live stream (sync 0xFF0001A5)
 * runs on the camera's clock until stopped; a playback (sync 0xFF0001A6) runs from the asked
 * start to the asked end, and can be paused, sped up and moved. A recording (see record) is a
 * live stream of a given span, made at once into bytes, as a camera uploads it to the cloud.
 */
public class MediaStream extends Thread {

    private static final int LIVE_SYNC = 0xFF0001A5;
    private static final int PLAYBACK_SYNC = 0xFF0001A6;
    private static final int CODEC_H264 = 78;
    private static final int CODEC_G711U = 137;
    private static final int AUDIO_FRAME = 320;
    private static final int AUDIO_FRAME_MS = 40;

    private final Camera camera;
    private final Camera.Connection connection;
    private final int channel;
    private final boolean isPlayback;
    private final long end;
    /** Where a recording's frames go; null for a stream sent on the connection. */
    private final ByteArrayOutputStream recording;
    volatile boolean running = true;
    volatile boolean paused;
    volatile boolean forceIFrame;
    volatile double speed = 1;
    volatile long position;
    private volatile int generation;
    private int videoNo;
    private int audioNo;
    private double phase;

    /** A live stream when end is 0, else a playback of [start, end] in camera time. */
    MediaStream(Camera camera, Camera.Connection connection, int channel, long start, long end) {
        this(camera, connection, channel, start, end, null);
    }

    private MediaStream(Camera camera, Camera.Connection connection, int channel, long start, long end,
                        ByteArrayOutputStream recording) {
        super("Camera-stream-" + channel);
        this.recording = recording;
        setDaemon(true);
        this.camera = camera;
        this.connection = connection;
        this.channel = channel;
        this.isPlayback = end > 0;
        this.position = start;
        this.end = end;
    }

    /**
     * A recording of [start, end] (ms since the epoch) on a channel: live frames (sync 0xFF0001A5,
     * microseconds) of the default 320x240 picture at 25 fps with an I-frame every 50, and the tone.
     */
    public static byte[] record(int channel, long start, long end) {
        MediaStream stream = new MediaStream(null, null, channel, start, end, new ByteArrayOutputStream());
        stream.run();
        return stream.recording.toByteArray();
    }

    void seek(long time) {
        position = time;
        generation++;
        forceIFrame = true;
    }

    @Override
    public void run() {
        int width = setting("ResolutionWidth", 320);
        int height = setting("ResolutionHeigth", 240);
        int fps = Math.max(1, setting("FrameRate", 25));
        int keyInterval = Math.max(1, setting("keyFrameInterval", 50));
        Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 3);
        H264Encoder encoder = null;
        long interval = 1000 / fps;
        long audioClock = isPlayback ? position : camera.now();
        long next = System.currentTimeMillis();
        try {
            while (running && (!isPlayback || position <= end)) {
                if (!paused) {
                    long time = isPlayback ? position : camera.now();
                    if (encoder == null || forceIFrame) {
                        forceIFrame = false;
                        encoder = H264Encoder.createH264Encoder();
                        encoder.setKeyInterval(keyInterval);
                    }
                    draw(picture, time);
                    buffer.clear();
                    VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, buffer);
                    send(frame.isKeyFrame() ? 1 : 2, ++videoNo, CODEC_H264, time, bytes(frame.getData()));
                    if (audioClock > time + AUDIO_FRAME_MS || audioClock < time - 1000) {
                        audioClock = time;
                    }
                    for (; audioClock <= time; audioClock += AUDIO_FRAME_MS) {
                        if (isPlayback || connection.audioOn) {
                            send(8, ++audioNo, CODEC_G711U, audioClock, tone());
                        }
                    }
                    if (isPlayback) {
                        position += (long) (interval * speed);
                    }
                }
                next += interval;
                if (recording == null) {
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                }
            }
        } catch (IOException | InterruptedException e) {
            // the session has ended
        }
    }

    private int setting(String name, int fallback) {
        return camera == null ? fallback : camera.settings.number("/Streams/1", fallback, "StreamConfigList", "StreamConfig", name);
    }

    private static byte[] bytes(ByteBuffer data) {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return bytes;
    }

    /** One frame: RealMediaHeader (little-endian) and its media. */
    private void send(int frameType, int frameNo, int codec, long time, byte[] media) throws IOException {
        byte[] frame = new byte[32 + media.length];
        boolean live = !isPlayback || recording != null;
        Camera.putLe32(frame, 0, live ? LIVE_SYNC : PLAYBACK_SYNC);
        Camera.putLe32(frame, 4, frameType);
        Camera.putLe32(frame, 8, frameNo);
        frame[12] = (byte) channel;
        frame[13] = (byte) (channel >> 8);
        frame[15] = (byte) codec;
        // playback frames count the camera's local wall-clock time, as the app reads them
        long stamp = live ? time : time + TimeZone.getDefault().getOffset(time);
        Camera.putLe32(frame, 16, (int) (stamp / 1000));
        // live frames carry microseconds, playback frames milliseconds, as the app reads them
        Camera.putLe32(frame, 20, (int) (stamp % 1000) * (live ? 1000 : 1));
        frame[24] = (byte) generation;
        Camera.putLe32(frame, 28, media.length);
        System.arraycopy(media, 0, frame, 32, media.length);
        if (recording != null) {
            recording.write(frame, 0, frame.length);
        } else {
            connection.send(1, frame);
        }
    }

    /** A 440 Hz tone, μ-law encoded. */
    private byte[] tone() {
        byte[] pcm = new byte[2 * AUDIO_FRAME];
        for (int i = 0; i < AUDIO_FRAME; i++) {
            int sample = (int) (6000 * Math.sin(phase));
            phase += 2 * Math.PI * 440 / 8000;
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        byte[] ulaw = new byte[AUDIO_FRAME];
        AdpcmCodec.G711U_AudioEncode(ulaw, new int[1], pcm, pcm.length);
        return ulaw;
    }

    /**
     * A grey ramp with a white square that crosses the picture once every 10 seconds, moved by the
     * pan; live pictures are tinted blue, playbacks green. Plane values are JCodec's (value - 128).
     */
    private void draw(Picture picture, long time) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int side = Math.max(8, height / 5);
        int boxX = (int) ((time % 10000) * (width - side) / 10000) + (camera == null ? 0 : camera.panX);
        int boxY = (height - side) / 2 + (camera == null ? 0 : camera.panY);
        byte[] y = picture.getPlaneData(0);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                boolean inBox = col >= boxX && col < boxX + side && row >= boxY && row < boxY + side;
                y[row * width + col] = (byte) ((inBox ? 235 : 16 + 160 * col / width) - 128);
            }
        }
        Arrays.fill(picture.getPlaneData(1), (byte) (isPlayback ? -40 : 40));
        Arrays.fill(picture.getPlaneData(2), (byte) (isPlayback ? -40 : -20));
    }
}
