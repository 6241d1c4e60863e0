package standin.cloud;

import com.welteren.core.ObsStreamParse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in, under Robolectric (listed in shadows= of robolectric.properties), for the native
 * stream parser ("streamparse") behind ObsStreamParse. A parser (createStreamParse gives {0,
 * handle}) gathers what input feeds it and splits it into the frames of the cloud's recordings:
 * 32-byte RealMediaHeader (sync 0xFF0001A5 or A6, little-endian) and media; bytes before a sync
 * word are skipped. Each whole frame goes to getFrame of the ObsStreamParse that called
 * initCallback, with the arguments in the places ObsPlaybackManager.onFrameData reads them: the
 * header past its sync word (28 bytes) then the media, 28 + media length, the handle, frame
 * number, tv_sec, tv_usec, 0, frame type and the parser's codec (0 H.264, 4 H.265, 2 G.711).
 */
@Implements(ObsStreamParse.class)
public class ShadowObsStreamParse {

    private static final Map<Integer, ByteArrayOutputStream> parsers = new ConcurrentHashMap<>();
    private static final AtomicInteger lastHandle = new AtomicInteger();
    private static volatile ObsStreamParse callback;

    @RealObject
    private ObsStreamParse realObject;

    @Implementation
    protected static int initialize() {
        return 0;
    }

    @Implementation
    protected static int release() {
        parsers.clear();
        return 0;
    }

    @Implementation
    protected static int[] createStreamParse(int ap, String pathName) {
        int handle = lastHandle.incrementAndGet();
        parsers.put(handle, new ByteArrayOutputStream());
        return new int[]{0, handle};
    }

    @Implementation
    protected static int destroy(int hvd) {
        return parsers.remove(hvd) == null ? -1 : 0;
    }

    @Implementation
    protected static int input(int hvd, byte[] buf, int len) {
        ByteArrayOutputStream pending = parsers.get(hvd);
        if (pending == null) {
            return -1;
        }
        pending.write(buf, 0, len);
        byte[] data = pending.toByteArray();
        int at = 0;
        while (at + 32 <= data.length) {
            int sync = le32(data, at);
            if (sync != 0xFF0001A5 && sync != 0xFF0001A6) {
                at++;
                continue;
            }
            int mediaLength = le32(data, at + 28);
            if (at + 32 + mediaLength > data.length) {
                break;
            }
            byte[] frame = new byte[28 + mediaLength];
            System.arraycopy(data, at + 4, frame, 0, frame.length);
            int codec = data[at + 15] & 0xFF;
            codec = codec == 78 ? 0 : codec == 80 ? 4 : codec == 137 || codec == 138 ? 2 : codec;
            if (callback != null) {
                callback.getFrame(frame, frame.length, hvd, le32(data, at + 8), le32(data, at + 16), le32(data, at + 20), 0,
                        (char) le32(data, at + 4), (char) codec);
            }
            at += 32 + mediaLength;
        }
        pending.reset();
        pending.write(data, at, data.length - at);
        return 0;
    }

    @Implementation
    protected int initCallback() {
        callback = realObject;
        return 0;
    }

    private static int le32(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | (data[at + 3] & 0xFF) << 24;
    }
}
