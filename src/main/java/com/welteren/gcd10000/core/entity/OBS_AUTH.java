package com.welteren.gcd10000.core.entity;

/**
 * Access to the cloud storage, as answered by the index server's auth call.
 */
public class OBS_AUTH {
    /**
     * All four come from one auth reply, and mixing values from two replies pairs the wrong keys.
     */
    public String endpoint;
    public String bucket;
    public String accesskey;
    public String secretkey;
}
