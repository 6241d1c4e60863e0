package com.welteren.gcd10000.core.entity;

/**
 * One recorded file in the cloud storage, as answered by the index server.
 */
public class OBS_FILE {
    public int duration;
    /** bytes */
    public long size;
    public String indexes;
    /**
     * beginTime and endtime bound the file's recording, while pos is a byte offset within size.
     */
    public long beginTime;
    public long endtime;
    /** object key in the bucket */
    public String fileUrl;
    public String dueTime;
    public int type;
    /** byte position to read from (or up to, in the last file) */
    public long pos;
    public long i;
    public long time;
}
