/*
 * Copies a frame's payload, skipping the first LEN_HEAD (32) bytes of data, and keeps the header
 * for toString. The length is clamped: 100 bytes with avDataLen 80 gives min(80, 68) = 68, and a
 * negative result becomes 0.
 */
package com.welteren.gcd10000.core.entity;

public class VideoNode {
    public byte[] pAVData;
    public int nAVDataSize;
    public RealMediaHeader m_header;

    public VideoNode(RealMediaHeader header, byte[] data, int avDataLen) {
        m_header = header;
        avDataLen = Math.max(0, Math.min(avDataLen, data.length - RealMediaHeader.LEN_HEAD));
        pAVData = new byte[avDataLen];
        System.arraycopy(data, RealMediaHeader.LEN_HEAD, pAVData, 0, avDataLen);
        nAVDataSize = avDataLen;
    }

    @Override
    public String toString() {
        return "VideoNode [" + ", frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec()
                + ", tv_msec=" + m_header.getTv_msec() + ", nAVDataSize=" + nAVDataSize + "]";
    }

}
