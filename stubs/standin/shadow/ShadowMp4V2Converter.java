package standin.shadow;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.Mp4V2Converter;

import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.muxer.CodecMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in (as a Robolectric shadow, listed in robolectric.properties) for the natives of
 * com.welteren.core.Mp4V2Converter (the mp4v2 and converter libraries). createFile converts a
 * local recording into an MP4 file on a thread of its own, handed on to JCodec's muxer, and answers
 * {0, the converter's index}: the recording is the 19-byte file head (ConstantsCore.LOCAL_FILE_HEAD),
 * then frames each behind a 28-byte P6S header (frame type, frame number, channel (2 bytes), stream
 * id, codec id, seconds, microseconds, reserved, media length; lowest byte first). H.264 frames
 * (types 1 and 2) become the video track from the first I-frame on, timed by their headers; G.711
 * μ-law audio (type 8) becomes 16-bit PCM at 8 kHz. getProgress tells the share of the recording
 * read, 100 once the MP4 file is complete; destroy stops a conversion still running and removes its
 * unfinished file.
 */
@Implements(Mp4V2Converter.class)
public class ShadowMp4V2Converter {

    private static final int FILE_HEAD = 19;
    private static final int FRAME_HEAD = 28;
    private static final AtomicInteger nextIndex = new AtomicInteger();
    private static final Map<Integer, Conversion> conversions = new ConcurrentHashMap<>();

    @Implementation
    protected static int initialize() {
        return 0;
    }

    @Implementation
    protected static int[] createFile(int hvd, String pathName, String fileName, int presentationType, long movieRecordTime) {
        File recording = new File(pathName);
        if (!recording.isFile()) {
            return new int[]{-1, -1};
        }
        int index = nextIndex.getAndIncrement();
        Conversion conversion = new Conversion(recording, new File(fileName));
        conversions.put(index, conversion);
        conversion.start();
        return new int[]{0, index};
    }

    @Implementation
    protected static double getProgress(int hvd) {
        Conversion conversion = conversions.get(hvd);
        return conversion == null ? -1 : conversion.progress;
    }

    @Implementation
    protected static int destroy(int hvd) {
        Conversion conversion = conversions.remove(hvd);
        if (conversion == null) {
            return -1;
        }
        conversion.interrupt();
        return 0;
    }

    @Implementation
    protected static int release() {
        for (Integer index : conversions.keySet()) {
            destroy(index);
        }
        return 0;
    }

    private static int le32(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    /** One recording turned into one MP4 file. */
    private static final class Conversion extends Thread {
        final File recording;
        final File mp4;
        volatile double progress;

        Conversion(File recording, File mp4) {
            super("Mp4V2Converter-" + recording.getName());
            setDaemon(true);
            this.recording = recording;
            this.mp4 = mp4;
        }

        @Override
        public void run() {
            boolean done = false;
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(recording)));
                 FileChannelWrapper out = NIOUtils.writableChannel(mp4)) {
                MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
                MuxerTrack video = null;
                PCMMP4MuxerTrack audio = null;
                Packet previous = null;
                long firstMs = 0;
                long length = recording.length();
                long read = FILE_HEAD;
                byte[] head = new byte[FRAME_HEAD];
                in.readFully(new byte[FILE_HEAD]);
                while (!isInterrupted() && read + FRAME_HEAD <= length) {
                    in.readFully(head);
                    if (le32(head, 24) < 0 || read + FRAME_HEAD + le32(head, 24) > length) {
                        break; // a recording cut inside a frame: what came before it is kept
                    }
                    byte[] media = new byte[le32(head, 24)];
                    in.readFully(media);
                    read += FRAME_HEAD + media.length;
                    progress = 99.0 * read / length;
                    int type = le32(head, 0);
                    int codec = head[11] & 0xFF;
                    long ms = le32(head, 12) * 1000L + le32(head, 16) / 1000;
                    if ((type == 1 || type == 2) && codec == 78 && (video != null || type == 1)) {
                        if (video == null) {
                            // its sample entry is made from the SPS of the frames at the end
                            video = muxer.addTrack(new CodecMP4MuxerTrack(muxer.getNextTrackId(), MP4TrackType.VIDEO, Codec.H264));
                            firstMs = ms;
                        }
                        Packet packet = Packet.createPacket(ByteBuffer.wrap(media), ms - firstMs, 1000, 40,
                                le32(head, 4), type == 1 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
                        if (previous != null) {
                            previous.setDuration(Math.max(1, packet.getPts() - previous.getPts()));
                            video.addFrame(previous);
                        }
                        previous = packet;
                    } else if (type == 8 && codec == 137) {
                        if (audio == null) {
                            audio = muxer.addPCMAudioTrack(AudioFormat.MONO_S16_LE(8000));
                        }
                        byte[] pcm = new byte[2 * media.length];
                        AdpcmCodec.G711U_AudioDecode(pcm, new int[1], media, media.length);
                        audio.addSamples(ByteBuffer.wrap(pcm));
                    }
                }
                if (!isInterrupted()) {
                    if (previous != null) {
                        video.addFrame(previous);
                    }
                    muxer.finish();
                    done = true;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            if (done) {
                progress = 100;
            } else {
                mp4.delete();
            }
        }
    }
}
