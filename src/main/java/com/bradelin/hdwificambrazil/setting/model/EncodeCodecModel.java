package com.bradelin.hdwificambrazil.setting.model;

/**
 * One entry of the device's codec list (streamCodecCapability: ID and Codec).
 */
public class EncodeCodecModel {
    /**
     * id has no getter, so only codec is read back.
     */
    private String id;
    private String codec;

    public EncodeCodecModel(String id, String codec) {
        this.id = id;
        this.codec = codec;
    }

    public String getCodec() {
        return codec;
    }
}
