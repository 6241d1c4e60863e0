/*
 * Builds a talk packet made of a 76-byte header followed by the payload. The sync code, codec id
 * and payload length are written little-endian at offsets 0, 4 and 8, and the other header bytes
 * stay zero. The length and reseved fields are never written into the packet.
 */
package com.welteren.gcd10000.core.entity;

import java.util.Arrays;

public class TalkHeader {
    private int sync_code = 0xFF0001A7;
    private int codec_id = 0x89;
    private int length;
    private String reseved;

    public byte[] getData(byte[] data, int len) {
        byte[] temp_bt = new byte[76 + len];
        Arrays.fill(temp_bt, (byte) 0);
        System.arraycopy(intToByteArray_Little(getSync_code()), 0, temp_bt, 0, 4);
        System.arraycopy(intToByteArray_Little(getCodec_id()), 0, temp_bt, 4, 4);
        // With null data the buffer still has 76 + len bytes, but the length slot stays zero; with
        // data, len must not exceed data.length or arraycopy throws.
        if (data != null) {
            System.arraycopy(intToByteArray_Little(len), 0, temp_bt, 8, 4);
            System.arraycopy(data, 0, temp_bt, 76, len);
        }
        return temp_bt;
    }

    private static final byte[] intToByteArray_Little(final int i) {
        return new byte[]{(byte) i, (byte) (i >>> 8), (byte) (i >>> 16), (byte) (i >>> 24)};
    }

    public int getSync_code() {
        return sync_code;
    }

    public void setSync_code(int sync_code) {
        this.sync_code = sync_code;
    }

    public int getCodec_id() {
        return codec_id;
    }

    public void setCodec_id(int codec_id) {
        this.codec_id = codec_id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getReseved() {
        return reseved;
    }

    public void setReseved(String reseved) {
        this.reseved = reseved;
    }
}
