package com.welteren.gcd10000.core.entity;

/**
 * Device information of a "p6s---" device, filled by Protocol_APIs.videoNetClientGetDeviceInfo.
 */
public class DeviceInfoVO {
    /** model name */
    public String szTypeName;
    /** number of channels */
    public String channelSize;
    /**
     * Kept as text, like channelSize, which must be parsed before counting.
     */
    public String szSoftwareVersion;
}
