package com.welteren.gcd10000.core.P2PInterface;

/**
 *  Callback for a finished MP4 conversion
 *
 */

public interface OnMp4ConvertOver {

    /**
     * A single abstract method, so a lambda can implement this interface.
     */
    public void callback(String aviFile);

}
