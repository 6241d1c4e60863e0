package standin.shadow;

import com.p2p.protocol.Protocol_APIs;
import com.welteren.gcd10000.core.entity.RealMediaHeader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in (as a Robolectric shadow, listed in robolectric.properties) for the two natives of
 * com.p2p.protocol.Protocol_APIs that local recordings are written and read with: P2PtoP6SHead
 * builds the 28-byte header put before each frame of a .prv file, getLocalPlayHead reads it back.
 * The header is RealMediaHeader's 32-byte layout without its sync word, numbers lowest byte first:
 * frame type, frame number, channel (2 bytes), stream id, codec id, seconds, microseconds, reserved,
 * media length. The media type the writers pass (0 H.264, 4 H.265, 2 audio) is kept as the codec
 * id (78, 80, 137 G.711U); the pts has no field in RealMediaHeader and is not kept.
 */
@Implements(Protocol_APIs.class)
public class ShadowProtocolAPIs {

    private static final int SYNC = 0xFF0001A5;

    /** Arguments as the recorders pass them: frame number, frame type, media type, pts, seconds, microseconds, reserved, length. */
    @Implementation
    protected static byte[] P2PtoP6SHead(int frameNo, int frameType, int mediaType, int pts, int sec, int usec,
                                         int reserved, int length) {
        int codec = mediaType == 0 ? 78 : mediaType == 4 ? 80 : 137;
        return ByteBuffer.allocate(RealMediaHeader.LENGTH_HEAD).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(frameType).putInt(frameNo).putShort((short) 0).put((byte) 0).put((byte) codec)
                .putInt(sec).putInt(usec).put(new byte[]{(byte) reserved, 0, 0, 0}).putInt(length).array();
    }

    @Implementation
    protected static RealMediaHeader getLocalPlayHead(byte[] block) {
        byte[] data = ByteBuffer.allocate(RealMediaHeader.LEN_HEAD).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(SYNC).put(block, 0, RealMediaHeader.LENGTH_HEAD).array();
        RealMediaHeader header = new RealMediaHeader();
        header.setData(data);
        return header;
    }
}
