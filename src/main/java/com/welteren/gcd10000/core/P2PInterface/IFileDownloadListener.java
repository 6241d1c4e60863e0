package com.welteren.gcd10000.core.P2PInterface;

/**
 * Progress of a file download from the device: len is the number of bytes just written.
 */
public interface IFileDownloadListener {

    /**
     * len covers one write, so the bytes so far are the sum over calls.
     */
    void updateFileDownProgress(String did, int len);
}
